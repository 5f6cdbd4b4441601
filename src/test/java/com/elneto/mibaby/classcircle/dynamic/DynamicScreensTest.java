/*
 * Follows the dynamic list into the screens it opens: posting text or video, one person's
 * dynamics, the related-to-me list, the share template and the class chooser. Screens are handed
 * on by taking the intent the previous screen started from its shadow and building the next
 * activity with it. Results go back through receiveResult. Server answers are registered per URL
 * before the step that sends the request, and the sent fields and multipart file names are then
 * read back from ApiStandIn. Three tests check that a detail answer arriving after the screen is
 * left opens no dialog, and the video test feeds the recorder metadata and a frame through the
 * retriever shadow.
 */
package com.elneto.mibaby.classcircle.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.Uploads;
import com.elneto.mibaby.classcircle.dynamic.activity.ChooseClassActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicDetailActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicEditTemplateActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicListActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.PermissionActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.PersonalDynamicActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.PostDynamicActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.RelatedMeActivity;

import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.common.qupai.Contant;
import com.elneto.mibaby.common.qupai.VideoRecordActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import server.ApiStandIn;

import static com.elneto.mibaby.classcircle.dynamic.DynamicListTest.dynamic;
import static com.elneto.mibaby.classcircle.dynamic.DynamicListTest.page;
import static com.elneto.mibaby.classcircle.dynamic.DynamicListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the dynamic list opens: post, a person's dynamics, related to me, share template. */
public class DynamicScreensTest extends AppTestCase {

    /**
     * Logs in as the given user and opens the dynamic list with one dynamic, d1, waiting until it
     * has loaded; the other screens are opened from this list.
     */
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
        // bt_to_top1 is clicked before the photo shortcut, which opens the post screen for the
        // class shown, c1.
        list.bt_to_top1.performClick();
        list.shurtCutPhoto.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PostDynamicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c1", intent.getStringExtra("classId"));

        PostDynamicActivity post = Robolectric.buildActivity(PostDynamicActivity.class, intent).setup().get();
        // The post screen names the class from the login data.
        assertEquals("大一班", post.tvClass.getText().toString());
        // Publishing with nothing chosen shows a toast and keeps the screen open.
        post.publish(null);
        assertEquals("请选择文字、图片或视频", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());

        // Registered before publish so the new-dynamic request finds an answer.
        answer("http://api.example/Dynamic/new", "{\"code\":\"39007\",\"entity\":{\"dynamic_id\":\"d9\"}}");
        post.mEditTextContent.setText("今天去春游");
        post.publish(null);
        waitFor(() -> ApiStandIn.fieldsOf("Dynamic/new") != null);
        Map<String, String> sent = ApiStandIn.fieldsOf("Dynamic/new");
        assertEquals("今天去春游", sent.get("title"));
        // class_ids is sent as a JSON array string of class ids.
        assertEquals("[\"c1\"]", sent.get("class_ids"));
        waitFor(post::isFinishing);
        // the upload ends in this test, not in the next one's process
        com.elneto.mibaby.asyncupload.SyncManager uploads = com.elneto.mibaby.asyncupload.SyncManager.getInstance();
        // The manager's queue, its running tasks and its executor queue must all be empty.
        waitFor(() -> uploads.taskQueue.isEmpty() && uploads.executor.getActiveCount() == 0 && uploads.executor.getQueue().isEmpty());
    }

    @Test
    public void posterOpensTheirOwnDynamics() throws Exception {
        DynamicListActivity list = list(PARENT);
        // Tapping a row's header opens that poster's dynamics, queried by child.
        row(list, 0).findViewById(R.id.rl_header).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalDynamicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("child", intent.getStringExtra("query_type"));

        // The personal screen uses the same list URL; its answer is set before the screen is
        // built.
        answer(DynamicListTest.LIST, page(dynamic("d1", "今天去春游", "", ""), dynamic("d2", "画画", "", "")));
        PersonalDynamicActivity personal = Robolectric.buildActivity(PersonalDynamicActivity.class, intent).setup().get();
        waitFor(() -> personal.dynamics.size() == 2);
        // The request goes out with query_type child, and the header shows the child's name.
        assertEquals("child", ApiStandIn.fieldsOf("getClassDynamicList").get("query_type"));
        assertEquals("小明", personal.tvName.getText().toString());
    }

    @Test
    public void relatedToMeListsLikesAndCommentsAndOpensTheDynamic() throws Exception {
        DynamicListActivity list = list(PARENT);
        list.flMessage.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RelatedMeActivity.class.getName(), intent.getComponent().getClassName());

        // Two actions on d1: a like, and a reply with content.
        answer("http://api.kidsapp.example/Dynamic/related", "{\"code\":\"39400\",\"entity\":["
                + "{\"dynamic_id\":\"d1\",\"name\":\"王老师\",\"user_type\":\"teacher\",\"action_name\":\"add_like\","
                + "\"action_time\":\"1600000000\",\"media_type\":\"words\",\"title\":\"今天去春游\"},"
                + "{\"dynamic_id\":\"d1\",\"name\":\"王老师\",\"user_type\":\"teacher\",\"action_name\":\"add_reply\","
                + "\"action_time\":\"1600000100\",\"content\":\"真好\",\"media_type\":\"words\",\"title\":\"今天去春游\"}]}");
        RelatedMeActivity related = Robolectric.buildActivity(RelatedMeActivity.class, intent).setup().get();
        waitFor(() -> related.dynamicMes.size() == 2);
        // The reply row shows the reply text and the dynamic's title.
        View reply = related.adapter.getView(1, null, null);
        assertEquals("真好", ((TextView) reply.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("今天去春游", ((TextView) reply.findViewById(R.id.tvText)).getText().toString());

        answer("http://api.kidsapp.example/Dynamic/getDynamicDetailed", "{\"code\":\"39050\",\"entity\":"
                + dynamic("d1", "今天去春游", "", "") + "}");
        // Tapping the reply row loads the dynamic's detail before the detail screen opens, so the
        // test waits for the start.
        related.plDynamicList.getRefreshableView().performItemClick(reply, 2, 0);
        waitFor(() -> shadowOf(related).peekNextStartedActivity() != null);
        Intent detail = shadowOf(related).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("d1", ApiStandIn.fieldsOf("getDynamicDetailed").get("dynamic_id"));
    }

    @Test
    public void aDeletedDynamicAnsweredAfterLeavingRelatedToMeShowsNoDialog() throws Exception {
        loginAs(PARENT);
        answer("http://api.kidsapp.example/Dynamic/related", "{\"code\":\"39400\",\"entity\":[{\"dynamic_id\":\"d1\","
                + "\"name\":\"王老师\",\"user_type\":\"teacher\",\"action_name\":\"add_like\",\"action_time\":\"1600000000\","
                + "\"media_type\":\"words\",\"title\":\"今天去春游\"}]}");
        // The controller is kept so the screen can be taken through pause, stop and destroy.
        ActivityController<RelatedMeActivity> screen = Robolectric.buildActivity(RelatedMeActivity.class).setup();
        RelatedMeActivity related = screen.get();
        waitFor(() -> related.dynamicMes.size() == 1);
        answer("http://api.kidsapp.example/Dynamic/getDynamicDetailed", "{\"code\":\"39052\",\"message\":\"\",\"entity\":{}}");
        // Clicking the single entry starts mGetDetailTask with the deleted-dynamic answer set
        // above.
        related.plDynamicList.getRefreshableView().performItemClick(null, 1, 0);
        related.back(null);
        // The screen is torn down while the task may still be running.
        screen.pause().stop().destroy();
        // Once the task has finished, no alert dialog may exist.
        waitFor(() -> related.mGetDetailTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aDeletedDynamicAnsweredAfterLeavingAPersonsDynamicsShowsNoDialog() throws Exception {
        loginAs(PARENT);
        answer(DynamicListTest.LIST, page(dynamic("d1", "今天去春游", "", "")));
        PersonalDynamicActivity personal = Robolectric.buildActivity(PersonalDynamicActivity.class).setup().get();
        waitFor(() -> personal.dynamics.size() == 1);
        answer("http://api.kidsapp.example/Dynamic/getDynamicDetailed", "{\"code\":\"39052\",\"message\":\"\",\"entity\":{}}");
        // back() follows the click at once, as in the list test.
        personal.plDynamicList.getRefreshableView().performItemClick(null, 2, 0);
        personal.back(null);
        waitFor(() -> personal.mGetDetailTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareOfTypeTwoOpensTheTemplatePage() throws Exception {
        DynamicListActivity list = list(PARENT);
        // The share answer has type 2 and a page address, which must open the template screen with
        // that address.
        answer("http://api.example/Dynamic/share", "{\"code\":\"39350\",\"entity\":{\"type\":2,"
                + "\"url\":\"http://h5.example/template?id=d1\"}}");
        row(list, 0).findViewById(R.id.tvShareBtn).performClick();
        // The share request runs in the background, so the test waits for the started screen.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DynamicEditTemplateActivity.class.getName(), intent.getComponent().getClassName());

        DynamicEditTemplateActivity template = Robolectric.buildActivity(DynamicEditTemplateActivity.class, intent).setup().get();
        // The template's web view loaded the address from the answer.
        assertEquals("http://h5.example/template?id=d1", shadowOf(template.wbDiscover).getLastLoadedUrl());
        // The dynamic handed over carries the title as its content.
        assertTrue(template.dynamic.getContent().equals("今天去春游"));
    }

    /** The intent as another activity gets it: through a parcel, not the same list objects. */
    static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading must start from position 0, because the write left the position at the end.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // recycle returns the parcel to its pool, because the copy no longer needs it.
        parcel.recycle();
        // Bundle extras are unparceled lazily, so this class loader is the one used to rebuild any
        // custom objects in them.
        copy.setExtrasClassLoader(DynamicScreensTest.class.getClassLoader());
        return copy;
    }

    @Test
    public void teacherOfTwoClassesChoosesBothForThePost() throws Exception {
        MibabyApplication app = loginAs(TEACHER);
        // Replaces the logged-in user with a teacher of two classes, c1 and c2, in one school.
        UserInfo two = app.setUser(new JSONObject().put("uid", "13800000000").put("user_id", "u1").put("user_name", "测试")
                .put("utype", TEACHER).put("sid", "sid1").put("data", new JSONObject()
                        .put("school", new JSONObject().put("school_id", "s1").put("name", "阳光幼儿园"))
                        .put("class", new JSONArray()
                                .put(new JSONObject().put("class_id", "c1").put("name", "大一班").put("school_id", "s1"))
                                .put(new JSONObject().put("class_id", "c2").put("name", "大二班").put("school_id", "s1")))));
        // Both saves store the new user so the screens built next read both classes.
        app.saveSysData(two);
        app.saveConfig(two);
        // The post screen is started for class c1 directly, without the list.
        PostDynamicActivity post = Robolectric.buildActivity(PostDynamicActivity.class,
                new Intent().putExtra("classId", "c1")).setup().get();
        post.rlBelongClass.performClick();
        Intent choose = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(ChooseClassActivity.class.getName(), choose.getComponent().getClassName());

        // The chooser gets the intent through a parcel, as a real start would deliver it.
        ChooseClassActivity chooser = Robolectric.buildActivity(ChooseClassActivity.class, parceled(choose)).setup().get();
        ListView classes = chooser.lvClasses;
        ((CheckBox) classes.getAdapter().getView(2, null, classes).findViewById(R.id.checkBox)).setChecked(true);
        chooser.confirm(null);
        // The chooser's result goes back parceled; idling the main looper runs the post screen's
        // update of the class line.
        shadowOf(post).receiveResult(choose, Activity.RESULT_OK, parceled(shadowOf(chooser).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        // Both class names, joined by a comma.
        assertEquals("大一班,大二班", post.tvClass.getText().toString());

        post.mEditTextContent.setText("两个班一起春游");
        post.publish(null);
        waitFor(() -> ApiStandIn.fieldsOf("Dynamic/new") != null);
        // Both ids are in the sent array, c1 first.
        assertEquals("[\"c1\",\"c2\"]", ApiStandIn.fieldsOf("Dynamic/new").get("class_ids"));
    }

    @Test
    public void teachersVideoIsRecordedThenPostedToTheClass() throws Exception {
        DynamicListActivity list = list(TEACHER);
        list.bt_to_top1.performClick();
        list.shurtCutVideo.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());

        // Camera and microphone are granted before the permission screen is built, so it goes on
        // to the recorder.
        shadowOf(list.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult record = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(VideoRecordActivity.class.getName(), record.intent.getComponent().getClassName());
        // The recorder is started for a result with the recording request code.
        assertEquals(Contant.REQUEST_CODE_RECORD, record.requestCode);

        // A recording result with output_path makes the permission screen open the post screen
        // with that video and class, and then finish.
        shadowOf(permission).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("output_path", "/sdcard/v.mp4"));
        Intent post = shadowOf(permission).getNextStartedActivity();
        assertEquals(PostDynamicActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("/sdcard/v.mp4", post.getStringExtra("videoPath"));
        assertEquals("c1", post.getStringExtra("classId"));
        assertTrue(permission.isFinishing());
    }

    /** The recorder's video, posted as a dynamic, goes up whole with its cover. */
    @Test
    public void recordedVideoIsUploadedWholeWithItsCover() throws Exception {
        DynamicListActivity list = list(TEACHER);
        Uploads.startAsANewProcess();
        list.bt_to_top1.performClick();
        list.shurtCutVideo.performClick();
        shadowOf(list.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult record = shadowOf(permission).getNextStartedActivityForResult();
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, record.intent).setup().get();
        // A 4096-byte file stands for the camera's recording. It is returned as a file Uri to the
        // activity the recorder started for a result.
        File camera = tmp.newFile("camera.mp4");
        Files.write(camera.toPath(), new byte[4096]);
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(camera)));
        // The recorder's own result carries output_path, the path the metadata below is keyed on.
        Intent recorded = shadowOf(recorder).getResultIntent();
        String video = recorded.getStringExtra("output_path");
        // The retriever shadow answers for that path: 320 by 240 and 8000 ms long, with a frame at
        // 4000000 µs, the 4 s mark, for the cover.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addFrame(video, 4000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The recorder's result goes to the permission screen, which then starts the post screen.
        shadowOf(permission).receiveResult(record.intent, Activity.RESULT_OK, recorded);

        // Answers for the three steps of a video post: create the dynamic, which returns d9 and a
        // batch id, add the video, then end.
        answer("http://api.example/Dynamic/new", "{\"code\":\"39007\",\"entity\":{\"dynamic_id\":\"d9\",\"batch_id\":\"b9\"}}");
        answer("https://l.service.example/Dynamic/addVideo", "{\"code\":\"21000\",\"entity\":{}}");
        answer("http://api.example/Dynamic/end", "{\"code\":\"39007\",\"entity\":{}}");
        PostDynamicActivity post = Robolectric.buildActivity(PostDynamicActivity.class, shadowOf(permission).getNextStartedActivity()).setup().get();
        post.publish(null);
        // The wait holds until the end request has been sent.
        waitFor(() -> ApiStandIn.fieldsOf("Dynamic/end") != null);
        Map<String, String> sent = ApiStandIn.fieldsOf("Dynamic/addVideo");
        // size is the file's 4096 bytes, so the video went up uncut, and length is the 8000 ms in
        // whole seconds, 8.
        assertEquals("4096", sent.get("size"));
        assertEquals("8", sent.get("length"));
        assertEquals("d9", sent.get("dynamic_id"));
        // The addVideo request carried two file parts, video1 and then image1: the video and its
        // cover.
        assertEquals(Arrays.asList("video1", "image1"), ApiStandIn.requests().stream()
                .filter(r -> r.get("path").toString().endsWith("Dynamic/addVideo")).findFirst().get().get("files"));
    }
}
