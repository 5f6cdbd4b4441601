/*
 * Walks the one-key help screens. OnekeyHelpActivity shows the user's own requests in fragment1
 * and others' in fragment2, and an item click starts OneKyeHelpDetail with helpId and isPublisher.
 * The detail shows the bottom buttons only to the publisher. Cancel and finish post help_id and
 * close the detail, while share posts help_id and then shows a dialog. Posting checks the contact
 * and then the photo before sending, and help builds the shared JSON for one request.
 */
package com.elneto.mibaby.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.me.onekeyhelp.activity.ChooseChildActivity;
import com.elneto.mibaby.me.onekeyhelp.activity.OneKyeHelpDetail;
import com.elneto.mibaby.me.onekeyhelp.activity.PostOneKyeHelp;
import com.elneto.mibaby.me.onekeyhelp.activity.OnekeyHelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key help: my requests open their detail, where the publisher cancels or finishes; others' requests are shared; posting a request. */
public class MeOneKeyHelpTest extends AppTestCase {

    @Test
    public void myRequestOpensItsDetailAndIsCancelled() throws Exception {
        loginAs(PARENT);
        // The list reply splits into self and others; only self fills fragment1.
        answer("http://api.example/OneKeyHelp/getList", "{\"code\":\"35500\",\"message\":\"\",\"entity\":{"
                + "\"self\":[" + help("h1", "小明") + "],\"others\":[" + help("h2", "小红") + "]}}");
        answer("http://api.example/OneKeyHelp/getDetail", "{\"code\":\"35600\",\"message\":\"\",\"entity\":" + help("h1", "小明") + "}");
        answer("http://api.example/OneKeyHelp/cancel", "{\"code\":\"35300\",\"message\":\"\",\"entity\":{}}");
        OnekeyHelpActivity help = Robolectric.buildActivity(OnekeyHelpActivity.class).setup().get();
        waitFor(() -> help.fragment1.mDetaillist.size() == 1);
        assertEquals("小明", help.fragment1.mDetaillist.get(0).getChild_name());

        // Position 1 maps to the single record in the refreshable list, and the started intent
        // marks the user as publisher.
        help.fragment1.ptrListView.getRefreshableView().performItemClick(null, 1, 1);
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals("h1", started.getStringExtra("helpId"));
        assertTrue(started.getBooleanExtra("isPublisher", false));

        OneKyeHelpDetail detail = Robolectric.buildActivity(OneKyeHelpDetail.class, started).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottomBtn).getVisibility());
        // Waiting for the detail request makes the cancel click land after loading.
        waitFor(() -> ApiStandIn.fieldsOf("OneKeyHelp/getDetail") != null);
        detail.findViewById(R.id.cancelHelp).performClick();
        waitFor(() -> detail.isFinishing());
        assertEquals("h1", ApiStandIn.fieldsOf("OneKeyHelp/cancel").get("help_id"));
    }

    @Test
    public void aRequestIsPostedWithAChildAContactAndAPhoto() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/OneKeyHelp/getList", "{\"code\":\"35500\",\"message\":\"\",\"entity\":{\"self\":[],\"others\":[]}}");
        OnekeyHelpActivity help = Robolectric.buildActivity(OnekeyHelpActivity.class).setup().get();
        // btnRemind starts the posting screen.
        help.fragment1.btnRemind.performClick();
        Intent started = shadowOf(help).getNextStartedActivity();
        PostOneKyeHelp post = Robolectric.buildActivity(PostOneKyeHelp.class, started).setup().get();

        post.findViewById(R.id.imgChildList).performClick();
        Intent choose = shadowOf(post).getNextStartedActivity();
        assertEquals(ChooseChildActivity.class.getName(), choose.getComponent().getClassName());
        // The chooser's RESULT_OK fills the child name and keeps childId k1 for the posted detail.
        shadowOf(post).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("childId", "k1")
                .putExtra("childName", "小明").putExtra("childUrl", ""));
        assertEquals("小明", ((EditText) post.findViewById(R.id.etChildName)).getText().toString());
        ((EditText) post.findViewById(R.id.etLostPlace)).setText("公园");

        // With no contact pair filled, the contact toast comes first; the photo check runs only
        // once a pair is given.
        post.findViewById(R.id.btnPublish).performClick();
        assertEquals("请至少填一组填写联系方式", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.etUseName2)).setText("爸爸");
        ((EditText) post.findViewById(R.id.etUsePhone2)).setText("13900000000");
        // Filling only the second contact pair is enough, so the missing photo is reported next.
        post.findViewById(R.id.btnPublish).performClick();
        assertEquals("请选择孩子照片", ShadowToast.getTextOfLatestToast());

        // A small real file gives the photo result a path that exists.
        File photo = tmp.newFile("child.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // 图库选好照片后（图片来源窗口以请求码 19 打开图库）
        post.onActivityResult(19, Activity.RESULT_OK,
                new Intent().putExtra("PHOTOS", new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()))));
        // With everything present, publishing finishes the screen, and mDetail keeps the second
        // phone and k1.
        post.findViewById(R.id.btnPublish).performClick();
        waitFor(() -> post.isFinishing());
        assertEquals("13900000000", post.mDetail.getContact_phone_2());
        assertEquals("k1", post.mDetail.getChild_id());
    }

    @Test
    public void othersRequestsOpenWithoutThePublishersButtonsAndAreShared() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/OneKeyHelp/getList", "{\"code\":\"35500\",\"message\":\"\",\"entity\":{"
                + "\"self\":[" + help("h1", "小明") + "],\"others\":[" + help("h2", "小红") + "]}}");
        // The image array is swapped by exact text match on help's output, giving the detail one
        // photo before sharing.
        answer("http://api.example/OneKeyHelp/getDetail", "{\"code\":\"35600\",\"message\":\"\",\"entity\":" + help("h2", "小红")
                .replace("\"image\":[]", "\"image\":[{\"oss_url\":\"http://content.example/h2.jpg\",\"image_id\":\"i1\"}]") + "}");
        answer("http://api.example/OneKeyHelp/share", "{\"code\":\"35700\",\"message\":\"\",\"entity\":{\"url\":\"http://share.example/h2\"}}");
        OnekeyHelpActivity help = Robolectric.buildActivity(OnekeyHelpActivity.class).setup().get();
        // otherHelp switches to fragment2, which loads the others list.
        help.otherHelp.performClick();
        waitFor(() -> help.fragment2.mDetaillist.size() == 1);
        assertEquals("小红", help.fragment2.mDetaillist.get(0).getChild_name());
        help.fragment2.ptrListView.getRefreshableView().performItemClick(null, 1, 1);
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals("h2", started.getStringExtra("helpId"));

        OneKyeHelpDetail detail = Robolectric.buildActivity(OneKyeHelpDetail.class, started).setup().get();
        // Without isPublisher, the bottom buttons stay hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.bottomBtn).getVisibility());
        // Sharing waits until mDetail has loaded.
        waitFor(() -> detail.mDetail != null);
        detail.share.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("h2", ApiStandIn.fieldsOf("OneKeyHelp/share").get("help_id"));
    }

    @Test
    public void thePublisherFinishesARequest() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/OneKeyHelp/getDetail", "{\"code\":\"35600\",\"message\":\"\",\"entity\":" + help("h1", "小明") + "}");
        answer("http://api.example/OneKeyHelp/finish", "{\"code\":\"35400\",\"message\":\"\",\"entity\":{}}");
        // The intent is built directly with isPublisher, helpId and helpState, skipping the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneKyeHelpDetail.class)
                .putExtra("isPublisher", true).putExtra("helpId", "h1").putExtra("helpState", 1);
        OneKyeHelpDetail detail = Robolectric.buildActivity(OneKyeHelpDetail.class, intent).setup().get();
        detail.finishHelp.performClick();
        waitFor(() -> detail.isFinishing());
        assertEquals("h1", ApiStandIn.fieldsOf("OneKeyHelp/finish").get("help_id"));
    }

    @Test
    public void backAfterTheDetailFailedToLoadClosesTheScreen() throws Exception {
        loginAs(PARENT);
        // No getDetail reply is set up here, so loading fails and a toast appears; back must still
        // close the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneKyeHelpDetail.class).putExtra("helpId", "h1");
        OneKyeHelpDetail detail = Robolectric.buildActivity(OneKyeHelpDetail.class, intent).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        detail.findViewById(R.id.btnBack).performClick();
        assertTrue(detail.isFinishing());
    }

    /**
     * Contact 2 and the image list are left empty; the share test rewrites the literal "image":[],
     * so its exact spelling must stay.
     */
    private static String help(String id, String child) {
        return "{\"help_id\":\"" + id + "\",\"child_name\":\"" + child + "\",\"status\":1,\"lost_time\":\"2024-01-02 08:00\","
                + "\"create_time\":\"2024-01-02 09:00\",\"location\":\"公园\",\"content\":\"穿红衣服\",\"views\":3,"
                + "\"contact_1\":\"妈妈\",\"contact_phone_1\":\"13800000000\",\"contact_2\":\"\",\"contact_phone_2\":\"\",\"image\":[]}";
    }
}
