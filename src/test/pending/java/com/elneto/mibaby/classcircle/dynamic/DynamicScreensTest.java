package com.elneto.mibaby.classcircle.dynamic;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicDetailActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicEditTemplateActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicListActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.PersonalDynamicActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.PostDynamicActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.RelatedMeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static com.elneto.mibaby.classcircle.dynamic.DynamicListTest.dynamic;
import static com.elneto.mibaby.classcircle.dynamic.DynamicListTest.page;
import static com.elneto.mibaby.classcircle.dynamic.DynamicListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the dynamic list opens: post, a person's dynamics, related to me, share template. */
public class DynamicScreensTest extends AppTestCase {

    DynamicListActivity list(String user) throws Exception {
        loginAs(user);
        answer(DynamicListTest.LIST, page(dynamic("d1", "今天去春游", "", "")));
        DynamicListActivity activity = Robolectric.buildActivity(DynamicListActivity.class).setup().get();
        waitFor(() -> activity.dynamics.size() == 1);
        return activity;
    }

    @Test
    public void teacherPostsTextToTheClassShown() throws Exception {
        DynamicListActivity list = list(TEACHER);
        list.bt_to_top1.performClick();
        list.shurtCutPhoto.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PostDynamicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c1", intent.getStringExtra("classId"));

        PostDynamicActivity post = Robolectric.buildActivity(PostDynamicActivity.class, intent).setup().get();
        assertEquals("大一班", post.tvClass.getText().toString());
        post.publish(null);
        assertEquals("请选择文字、图片或视频", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());

        answer("http://api.example/Dynamic/new", "{\"code\":\"39007\",\"entity\":{\"dynamic_id\":\"d9\"}}");
        post.mEditTextContent.setText("今天去春游");
        post.publish(null);
        waitFor(() -> ApiStandIn.fieldsOf("Dynamic/new") != null);
        Map<String, String> sent = ApiStandIn.fieldsOf("Dynamic/new");
        assertEquals("今天去春游", sent.get("title"));
        assertEquals("[\"c1\"]", sent.get("class_ids"));
        waitFor(post::isFinishing);
    }

    @Test
    public void posterOpensTheirOwnDynamics() throws Exception {
        DynamicListActivity list = list(PARENT);
        row(list, 0).findViewById(R.id.rl_header).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalDynamicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("child", intent.getStringExtra("query_type"));

        answer(DynamicListTest.LIST, page(dynamic("d1", "今天去春游", "", ""), dynamic("d2", "画画", "", "")));
        PersonalDynamicActivity personal = Robolectric.buildActivity(PersonalDynamicActivity.class, intent).setup().get();
        waitFor(() -> personal.dynamics.size() == 2);
        assertEquals("child", ApiStandIn.fieldsOf("getClassDynamicList").get("query_type"));
        assertEquals("小明", personal.tvName.getText().toString());
    }

    @Test
    public void relatedToMeListsLikesAndCommentsAndOpensTheDynamic() throws Exception {
        DynamicListActivity list = list(PARENT);
        list.flMessage.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RelatedMeActivity.class.getName(), intent.getComponent().getClassName());

        answer("http://api.kidsapp.example/Dynamic/related", "{\"code\":\"39400\",\"entity\":["
                + "{\"dynamic_id\":\"d1\",\"name\":\"王老师\",\"user_type\":\"teacher\",\"action_name\":\"add_like\","
                + "\"action_time\":\"1600000000\",\"media_type\":\"words\",\"title\":\"今天去春游\"},"
                + "{\"dynamic_id\":\"d1\",\"name\":\"王老师\",\"user_type\":\"teacher\",\"action_name\":\"add_reply\","
                + "\"action_time\":\"1600000100\",\"content\":\"真好\",\"media_type\":\"words\",\"title\":\"今天去春游\"}]}");
        RelatedMeActivity related = Robolectric.buildActivity(RelatedMeActivity.class, intent).setup().get();
        waitFor(() -> related.dynamicMes.size() == 2);
        View reply = related.adapter.getView(1, null, null);
        assertEquals("真好", ((TextView) reply.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("今天去春游", ((TextView) reply.findViewById(R.id.tvText)).getText().toString());

        answer("http://api.kidsapp.example/Dynamic/getDynamicDetailed", "{\"code\":\"39050\",\"entity\":"
                + dynamic("d1", "今天去春游", "", "") + "}");
        related.plDynamicList.getRefreshableView().performItemClick(reply, 2, 0);
        waitFor(() -> shadowOf(related).peekNextStartedActivity() != null);
        Intent detail = shadowOf(related).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("d1", ApiStandIn.fieldsOf("getDynamicDetailed").get("dynamic_id"));
    }

    @Test
    public void shareOfTypeTwoOpensTheTemplatePage() throws Exception {
        DynamicListActivity list = list(PARENT);
        answer("http://api.example/Dynamic/share", "{\"code\":\"39350\",\"entity\":{\"type\":2,"
                + "\"url\":\"http://h5.example/template?id=d1\"}}");
        row(list, 0).findViewById(R.id.tvShareBtn).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DynamicEditTemplateActivity.class.getName(), intent.getComponent().getClassName());

        DynamicEditTemplateActivity template = Robolectric.buildActivity(DynamicEditTemplateActivity.class, intent).setup().get();
        assertEquals("http://h5.example/template?id=d1", shadowOf(template.wbDiscover).getLastLoadedUrl());
        assertTrue(template.dynamic.getContent().equals("今天去春游"));
    }
}
