package com.elneto.mibaby.me;

import android.content.Intent;
import android.view.View;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.me.onekeyhelp.activity.OneKyeHelpDetail;
import com.elneto.mibaby.me.onekeyhelp.activity.OnekeyHelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key help: my requests open their detail, where the publisher cancels. */
public class MeOneKeyHelpTest extends AppTestCase {

    @Test
    public void myRequestOpensItsDetailAndIsCancelled() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/OneKeyHelp/getList", "{\"code\":\"35500\",\"message\":\"\",\"entity\":{"
                + "\"self\":[" + help("h1", "小明") + "],\"others\":[" + help("h2", "小红") + "]}}");
        answer("http://api.example/OneKeyHelp/getDetail", "{\"code\":\"35600\",\"message\":\"\",\"entity\":" + help("h1", "小明") + "}");
        answer("http://api.example/OneKeyHelp/cancel", "{\"code\":\"35300\",\"message\":\"\",\"entity\":{}}");
        OnekeyHelpActivity help = Robolectric.buildActivity(OnekeyHelpActivity.class).setup().get();
        waitFor(() -> help.fragment1.mDetaillist.size() == 1);
        assertEquals("小明", help.fragment1.mDetaillist.get(0).getChild_name());

        help.fragment1.ptrListView.getRefreshableView().performItemClick(null, 1, 1);
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals("h1", started.getStringExtra("helpId"));
        assertTrue(started.getBooleanExtra("isPublisher", false));

        OneKyeHelpDetail detail = Robolectric.buildActivity(OneKyeHelpDetail.class, started).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottomBtn).getVisibility());
        waitFor(() -> ApiStandIn.fieldsOf("OneKeyHelp/getDetail") != null);
        detail.findViewById(R.id.cancelHelp).performClick();
        waitFor(() -> detail.isFinishing());
        assertEquals("h1", ApiStandIn.fieldsOf("OneKeyHelp/cancel").get("help_id"));
    }

    private static String help(String id, String child) {
        return "{\"help_id\":\"" + id + "\",\"child_name\":\"" + child + "\",\"status\":1,\"lost_time\":\"2024-01-02 08:00\","
                + "\"create_time\":\"2024-01-02 09:00\",\"location\":\"公园\",\"content\":\"穿红衣服\",\"views\":3,"
                + "\"contact_1\":\"妈妈\",\"contact_phone_1\":\"13800000000\",\"contact_2\":\"\",\"contact_phone_2\":\"\",\"image\":[]}";
    }
}
