/*
 * Exercises the growth-record screens under Robolectric. It covers the timeline and teacher lists,
 * and one record's page with likes, replies, flowers and sharing. It also covers posting and
 * editing through the upload queue, the picture grid, the parenting-circle post, important
 * messages, the share template page and recorded video. Each test logs in, registers canned JSON
 * with answer, builds each screen from the Intent the previous screen started, and polls with
 * waitFor until background work lands. Screens with a per-second upload timer are built through
 * timed so the After hook can shut them down. Sent requests are checked through the fields
 * ApiStandIn recorded for each call.
 */
package com.elneto.mibaby.growth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.GrideViewSelect;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.growth.activity.EditTemplateActivity;
import com.elneto.mibaby.growth.activity.GrowActivity;
import com.elneto.mibaby.growth.activity.GrowListForTeacherActivity;
import com.elneto.mibaby.growth.activity.ImpMsgActivity;
import com.elneto.mibaby.growth.activity.ImpMsgDetail;
import com.elneto.mibaby.growth.activity.PostGrow;
import com.elneto.mibaby.growth.activity.PreviewViewActivity;
import com.elneto.mibaby.asyncupload.Uploads;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.growth.activity.ViewGrow;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The growth screens, each started as the app starts it, with the API stand-in answering. */
public class GrowthTest extends AppTestCase {

    /** Screens whose upload timer reads the database each second: closed after the test, as leaving them does. */
    private final List<ActivityController<?>> timedScreens = new ArrayList<>();

    /**
     * Registers the controller for teardown and hands back its activity, so the test uses it like
     * any other built screen.
     */
    private <T extends Activity> T timed(ActivityController<T> screen) {
        timedScreens.add(screen);
        return screen.get();
    }

    @After
    public void closeTimedScreens() {
        // Each controller is driven through pause, stop and destroy in that order, as leaving the
        // screen would; without this the timer would keep reading the database after the test
        // ends.
        for (ActivityController<?> screen : timedScreens) {
            screen.pause().stop().destroy();
        }
    }

    /** A record of child k1 as growth/get and growth/getDetailed send it; time in seconds. */
    static String record(String id, String title, String publicTime, long seconds) {
        // Only the id, title, public_time and time fields vary; the owner user_id is always u1,
        // and height, weight and portrait are empty. The string ends with the object's only
        // closing brace, which callers rely on when they splice in more fields.
        return "{\"growth_id\":\"" + id + "\",\"title\":\"" + title + "\",\"public_time\":\"" + publicTime
                + "\",\"time\":\"" + seconds + "\",\"user_id\":\"u1\",\"relation_name\":\"爸爸\",\"relation\":\"1\","
                + "\"height\":\"\",\"weight\":\"\",\"is_zan\":\"0\",\"is_open\":\"1\",\"user_portrait\":\"\"}";
    }

    @Test
    public void parentTimelineShowsTheChildsRecordsAndClearsItsUnreadMark() throws Exception {
        loginAs(PARENT);
        // The records are served newest first; the first two share a day and the third falls on an
        // earlier one, which the week-label checks rely on.
        answer("http://api.example/growth/get", "{\"code\":\"16000\",\"entity\":["
                + record("g2", "会自己吃饭了", "2024-03-05 18:00:00", 1709632800L) + ","
                + record("g1", "第一次走路", "2024-03-05 09:00:00", 1709600400L) + ","
                + record("g0", "长高了", "2024-03-01 09:00:00", 1709254800L) + "]}");
        answer("http://api.example/child/getDetailed", "{\"code\":\"20004\",\"entity\":{\"child_id\":\"k1\","
                + "\"name\":\"小明\",\"gender\":\"1\",\"is_creator\":\"1\"}}");
        // A pending unread count of 3 is seeded for k1, so the test can see the timeline reset it
        // to 0 once it loads.
        RedUnReadInfo unread = new RedUnReadInfo();
        unread.setGrowthUnRead(3);
        Main.unReadInfoMap.put("k1", unread);

        final GrowActivity screen = timed(Robolectric.buildActivity(GrowActivity.class).setup());
        // mGrows reaching three entries means the record answer has been applied to the screen.
        waitFor(() -> screen.mGrows.size() == 3);

        assertEquals(0, unread.getGrowthUnRead());
        ListView list = screen.mprlGrow.getRefreshableView();
        assertEquals("小明", ((TextView) screen.findViewById(R.id.growview_title_name)).getText().toString());
        // rows: the pull header, the child header, then the records
        View first = list.getAdapter().getView(2, null, list);
        View second = list.getAdapter().getView(3, null, list);
        View third = list.getAdapter().getView(4, null, list);
        // Index 3 is the second record, because the two header rows come first.
        assertEquals("第一次走路", text(second, R.id.note));
        assertEquals(View.VISIBLE, first.findViewById(R.id.week).getVisibility());
        // The week label appears only on a day's first record: it is shown for the first, hidden
        // for the second that shares its day, and shown again when the day changes.
        assertEquals(View.GONE, second.findViewById(R.id.week).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.week).getVisibility());
        // The weekday name is derived from the third record's public_time.
        assertEquals("星期五", text(third, R.id.week));
    }

    @Test
    public void teacherListShowsTheClassRecordsAndOpensOne() throws Exception {
        loginAs(TEACHER);
        answer("https://api.kidapp.example/growth/getTeacherGrowthList", "{\"code\":\"16000\",\"entity\":["
                + record("g7", "大一班做手工", "2024-03-05 10:00:00", 1709604000L) + "]}");

        final GrowListForTeacherActivity screen = timed(Robolectric.buildActivity(GrowListForTeacherActivity.class).setup());
        waitFor(() -> screen.mGrows.size() == 1);

        ListView list = screen.growListView.getRefreshableView();
        // The teacher list has only the pull header above its records, so the first record is at
        // index 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("大一班做手工", text(row, R.id.note));
        // The timeline track line is hidden in the teacher list.
        assertEquals(View.GONE, row.findViewById(R.id.line_track).getVisibility());
        row.findViewById(R.id.grow_container).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewGrow.class.getName(), open.getComponent().getClassName());
        // The record is passed by id in the GROW_ID extra; ViewGrow fetches the rest itself.
        assertEquals("g7", open.getStringExtra("com.elneto.mibaby.GROW_ID"));

        // a teacher has no current child: the record still opens
        answer("http://api.kidsapp.example/growth/getDetailed", "{\"code\":\"20004\",\"entity\":"
                + record("g7", "大一班做手工", "2024-03-05 10:00:00", 1709604000L) + "}");
        final ViewGrow detail = Robolectric.buildActivity(ViewGrow.class, open).setup().get();
        // The wait needs both the content to show and mDetail to hold g7, so the note check reads
        // the loaded record.
        waitFor(() -> detail.rlContent.getVisibility() == View.VISIBLE && "g7".equals(detail.mDetail.getId()));
        assertEquals("大一班做手工", detail.mNote.getText().toString());
    }

    @Test
    public void recordOpensFromTheTimelineWithPicturesCommentsLikeReplyFlowerAndShare() throws Exception {
        loginAs(PARENT);
        // record ends with its only closing brace, so replace appends the teacher, flower, image
        // and reply fields inside the same object.
        String g1 = record("g1", "老师的表扬", "2024-03-05 10:00:00", 1709604000L).replace("}",
                ",\"teacher\":1,\"action\":1,\"send\":0,\"flower\":2,\"imagetmp\":[{\"image_url\":\"http://img.example/1.jpg\"},"
                + "{\"image_url\":\"http://img.example/2.jpg\"}],\"reply\":[{\"content\":\"好棒\",\"user_id_send\":\"u9\","
                + "\"user_name_send\":\"妈妈\",\"user_name_reply\":\"\",\"user_id_reply\":\"0\",\"reply_id\":\"r1\","
                + "\"time\":\"1709605000\"}]}");
        // The same record answers both the timeline and the detail request, so the page shows what
        // the row showed.
        answer("http://api.example/growth/get", "{\"code\":\"16000\",\"entity\":[" + g1 + "]}");
        answer("http://api.kidsapp.example/growth/getDetailed", "{\"code\":\"20004\",\"entity\":" + g1 + "}");
        final GrowActivity timeline = timed(Robolectric.buildActivity(GrowActivity.class).setup());
        waitFor(() -> timeline.mGrows.size() == 1);
        ListView list = timeline.mprlGrow.getRefreshableView();
        // Index 2 is the first record after the two headers; clicking it yields the Intent used to
        // build the page.
        list.getAdapter().getView(2, null, list).findViewById(R.id.grow_container).performClick();
        Intent open = shadowOf(timeline).getNextStartedActivity();

        final ViewGrow screen = Robolectric.buildActivity(ViewGrow.class, open).setup().get();
        waitFor(() -> screen.rlContent.getVisibility() == View.VISIBLE);
        assertEquals("老师的表扬", screen.mNote.getText().toString());
        assertEquals(2, screen.mGvImage.getAdapter().getCount());
        // The one reply in the record gives the comment count, and flower 2 is shown with a
        // leading space.
        assertEquals("评论1条", screen.comment_count.getText().toString());
        assertEquals(" 2", screen.tvFlowerNums.getText().toString());

        answer("http://api.example/growth/like", "{\"code\":\"16004\",\"entity\":{\"count\":1,\"like\":[{\"user_id\":\"u1\",\"name\":\"测试\"}]}}");
        // Liking sends param "1", and the answer's like list fills the row of liker names.
        screen.vg_like.performClick();
        waitFor(() -> screen.ll_like.getVisibility() == View.VISIBLE);
        assertEquals("测试", screen.grow_tv_like_name.getText().toString());
        assertEquals("1", ApiStandIn.fieldsOf("growth/like").get("param"));

        answer("https://l.kinder.example/growth/reply", "{\"code\":\"14001\",\"message\":\"回复成功\"}");
        screen.etInput.setText("真棒");
        screen.btnReply.performClick();
        // a reply reloads the record; the flower below is counted on what that reload shows
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && screen.mGetGrowTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // The reply is posted with the typed text and the record's id.
        assertEquals("真棒", ApiStandIn.fieldsOf("growth/reply").get("content"));
        assertEquals("g1", ApiStandIn.fieldsOf("growth/reply").get("growth_id"));

        answer("https://l.kinder.example/Micoin/sendFlower", "{\"code\":\"37340\",\"entity\":{}}");
        // A flower must be confirmed in a dialog; afterwards the count goes from 2 to 3, and the
        // record's id is sent as target_id.
        screen.rlFlower.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> " 3".equals(screen.tvFlowerNums.getText().toString()));
        assertEquals("g1", ApiStandIn.fieldsOf("Micoin/sendFlower").get("target_id"));

        answer("http://api.example/growth/shareEx", "{\"code\":\"22001\",\"entity\":{\"type\":2,\"url\":\"https://h5.example/tpl\"}}");
        // shareEx answers type 2 with a page address, and the template editor starts only after
        // that request returns, hence the wait on peekNextStartedActivity.
        screen.mPopupShare.performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent template = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditTemplateActivity.class.getName(), template.getComponent().getClassName());
        assertEquals("https://h5.example/tpl", template.getStringExtra("url"));
        assertEquals("小明", template.getStringExtra("childName"));
        assertEquals("老师的表扬", template.getStringExtra("note"));
    }

    @Test
    public void emptyRecordIsRefusedAndAWrittenOneIsPostedInTheBackground() throws Exception {
        loginAs(PARENT);
        // Posting goes through Uploads, so each posting test starts it before anything is
        // submitted.
        Uploads.startAsANewProcess();
        // An empty timeline is enough; it is opened only to reach the post screen through its
        // photo shortcut.
        answer("http://api.example/growth/get", "{\"code\":\"20005\",\"entity\":[]}");
        GrowActivity timeline = timed(Robolectric.buildActivity(GrowActivity.class).setup());
        timeline.shurtCutPhoto.performClick();
        final PostGrow post = Robolectric.buildActivity(PostGrow.class, shadowOf(timeline).getNextStartedActivity()).setup().get();
        // The upload batch table is read directly, to prove what was and was not queued.
        UploadBatchDao batches = new UploadBatchDao(post);

        // tvName acts as the send button: with no text, picture or recording it only toasts and
        // queues no batch.
        post.findViewById(R.id.tvName).performClick();
        assertEquals("请选择文字、图片或录音", ShadowToast.getTextOfLatestToast());
        assertTrue(batches.getListUpLoadBatchs("u1").isEmpty());

        post.mEditTextContent.setText("今天会跳了");
        post.findViewById(R.id.re_height).performClick();
        // Height is entered in a dialog and comes back formatted as a decimal, so 95 becomes 95.0.
        AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) height.findViewById(R.id.postgrow_height)).setText("95");
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the queued main-thread work run before the height row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("95.0", post.post_grow_cm.getText().toString());
        // Posting takes two calls: growth/new returns the record and batch ids, then growth/end
        // closes the item by that growth_id.
        answer("https://l.kinder.example/growth/new", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g9\",\"batch_id\":\"b9\"}}");
        answer("https://api.kidapp.example/growth/end", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g9\"}}");
        post.findViewById(R.id.tvName).performClick();

        waitFor(() -> "成长记发布完成".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = ApiStandIn.fieldsOf("growth/new");
        assertEquals("今天会跳了", sent.get("title"));
        assertEquals("95.0", sent.get("height"));
        // A parent posts for the current child only, sent as a JSON array of ids.
        assertEquals("[\"k1\"]", sent.get("children_ids"));
        assertEquals("1", sent.get("is_open"));
        assertEquals("g9", ApiStandIn.fieldsOf("growth/end").get("item_id"));
        // After growth/end the batch is gone from the table and the post screen has finished.
        assertTrue(batches.getUpLoadBatchs("u1").isEmpty());
        assertTrue(post.isFinishing());
    }

    @Test
    public void ownRecordIsEditedFromItsPage() throws Exception {
        loginAs(PARENT);
        Uploads.startAsANewProcess();
        String g1 = record("g1", "第一次走路", "2024-03-05 09:00:00", 1709600400L);
        answer("http://api.kidsapp.example/growth/getDetailed", "{\"code\":\"20004\",\"entity\":" + g1 + "}");
        // The page is opened directly by id, in the same extra the timeline uses.
        Intent open = new Intent().putExtra("com.elneto.mibaby.GROW_ID", "g1");
        final ViewGrow page = Robolectric.buildActivity(ViewGrow.class, open.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), ViewGrow.class)).setup().get();
        waitFor(() -> page.rlContent.getVisibility() == View.VISIBLE);
        // The edit button shows for this record, which was posted by u1.
        assertEquals(View.VISIBLE, page.mPopupEdit.getVisibility());

        answer("http://api.service.example/growth/beginEdit", "{\"code\":\"15018\",\"entity\":{\"batch_id\":\"b5\"}}");
        // Editing first asks growth/beginEdit for a batch; the page starts PostGrow only after
        // that returns, hence the wait.
        page.mPopupEdit.performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals("g1", ApiStandIn.fieldsOf("growth/beginEdit").get("item_id"));
        final PostGrow post = Robolectric.buildActivity(PostGrow.class, edit).setup().get();
        // PostGrow is filled from the record the page passed, so the old title is there to change.
        assertEquals("第一次走路", post.mEditTextContent.getText().toString());

        post.mEditTextContent.setText("第一次自己走路");
        answer("http://api.service.example/growth/edit", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g1\",\"batch_id\":\"b5\"}}");
        answer("https://api.kidapp.example/growth/end", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g1\"}}");
        post.findViewById(R.id.tvName).performClick();
        // Waits until growth/end has been sent and the record page has finished as well.
        waitFor(() -> ApiStandIn.fieldsOf("growth/end") != null && page.isFinishing());
        Map<String, String> sent = ApiStandIn.fieldsOf("growth/edit");
        assertEquals("g1", sent.get("item_id"));
        // The edit reuses the batch id from beginEdit rather than getting a new one.
        assertEquals("b5", sent.get("batch_id"));
        assertEquals("第一次自己走路", sent.get("title"));
    }

    @Test
    public void aPictureRemovedInAnEditIsSentAsDeleted() throws Exception {
        loginAs(PARENT);
        Uploads.startAsANewProcess();
        // The end anchor makes replaceFirst touch only the final closing brace, adding one picture
        // with img_id i1.
        String g1 = record("g1", "第一次走路", "2024-03-05 09:00:00", 1709600400L).replaceFirst("\\}$",
                ",\"imagetmp\":[{\"img_id\":\"i1\",\"image_url\":\"http://img.example/i1.jpg\"}]}");
        answer("http://api.kidsapp.example/growth/getDetailed", "{\"code\":\"20004\",\"entity\":" + g1 + "}");
        answer("http://api.service.example/growth/beginEdit", "{\"code\":\"15018\",\"entity\":{\"batch_id\":\"b5\"}}");
        final ViewGrow page = Robolectric.buildActivity(ViewGrow.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                ViewGrow.class).putExtra("com.elneto.mibaby.GROW_ID", "g1")).setup().get();
        waitFor(() -> page.rlContent.getVisibility() == View.VISIBLE);
        page.mPopupEdit.performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        final PostGrow post = Robolectric.buildActivity(PostGrow.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The image view is built with a throwaway FrameLayout parent; its photoDel button asks
        // for confirmation before the picture is removed.
        post.mGvGrowImgs.getAdapter().getView(0, null, new android.widget.FrameLayout(post)).findViewById(R.id.photoDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(post.selectedImgs.isEmpty());

        answer("http://api.service.example/growth/edit", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g1\",\"batch_id\":\"b5\"}}");
        answer("https://api.kidapp.example/growth/end", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g1\"}}");
        post.findViewById(R.id.tvName).performClick();
        waitFor(() -> ApiStandIn.fieldsOf("growth/end") != null);
        // The removed picture is reported by its img_id, as a JSON array in delImages.
        assertEquals("[\"i1\"]", ApiStandIn.fieldsOf("growth/edit").get("delImages"));
    }

    /** A teacher posts for the children picked from the class; none picked is refused. */
    @Test
    public void teacherPostsForThePickedChildrenOfTheClass() throws Exception {
        loginAs(TEACHER);
        Uploads.startAsANewProcess();
        // The children come from the teacher's class, requested with class_id c1.
        answer("http://api.example//growth/getByTeacher", "{\"code\":\"16000\",\"entity\":["
                + "{\"child_id\":\"k1\",\"name\":\"小明\"},{\"child_id\":\"k2\",\"name\":\"小红\"}]}");
        final PostGrow post = Robolectric.buildActivity(PostGrow.class).setup().get();
        // mChildrenAdapter exists only once the children answer has arrived.
        waitFor(() -> post.mChildrenAdapter != null);
        assertEquals("c1", ApiStandIn.fieldsOf("growth/getByTeacher").get("class_id"));
        // Every child starts selected, so the counter reads (2/2).
        assertEquals("(2/2)", post.mSelectChildCounter.getText().toString());
        post.mEditTextContent.setText("大家一起做手工");

        // With nobody picked, sending stops at a toast.
        post.mChildrenAdapter.chooseNothing();
        post.findViewById(R.id.tvName).performClick();
        assertEquals("请选择宝贝", ShadowToast.getTextOfLatestToast());

        // Tapping the second child's picture leaves it the only one picked, so only k2 is sent.
        post.mGvChildren.getAdapter().getView(1, null, post.mGvChildren).findViewById(R.id.iv_child).performClick();
        assertEquals("(1/2)", post.mSelectChildCounter.getText().toString());
        answer("https://l.kinder.example/growth/new", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g8\",\"batch_id\":\"b8\"}}");
        answer("https://api.kidapp.example/growth/end", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g8\"}}");
        post.findViewById(R.id.tvName).performClick();
        waitFor(() -> ApiStandIn.fieldsOf("growth/end") != null);
        assertEquals("[\"k2\"]", ApiStandIn.fieldsOf("growth/new").get("children_ids"));
    }

    /** Nothing in the app opens the picture grid; it is opened here with the pictures it shows. */
    @Test
    public void picturesPickedInTheGridStartARecord() throws Exception {
        loginAs(PARENT);
        ImageInfo picture = new ImageInfo();
        picture.setUrl("http://img.example/a.jpg");
        // The grid reads its pictures from the IMAGES extra as a parcelable list.
        ArrayList<ImageInfo> shown = new ArrayList<ImageInfo>(Collections.singletonList(picture));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GrideViewSelect.class)
                .putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", shown);
        GrideViewSelect grid = Robolectric.buildActivity(GrideViewSelect.class, intent).setup().get();
        // Clicking the picture selects it; addPic then starts PostGrow carrying the selection.
        grid.mAlbum.getAdapter().getView(0, null, grid.mAlbum).findViewById(R.id.id_image).performClick();
        grid.addPic(null);
        PostGrow post = Robolectric.buildActivity(PostGrow.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals(1, post.selectedImgs.size());
        assertEquals("http://img.example/a.jpg", post.selectedImgs.get(0).getUrl());
    }

    @Test
    public void parentCirclePostIsSentThroughTheSameQueue() throws Exception {
        loginAs(PARENT);
        Uploads.startAsANewProcess();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostGrow.class)
                .putExtra("isCircle", true);
        PostGrow post = Robolectric.buildActivity(PostGrow.class, intent).setup().get();
        // The circle variant hides the growth-only block of the form.
        assertEquals(View.GONE, post.findViewById(R.id.ll_post_grow).getVisibility());
        post.mEditTextContent.setText("周末去公园");
        // It uses the same post-then-end pair as a growth record, against the parenting-zone
        // endpoints, and the returned pz_id closes the item.
        answer("http://api.example/parentingZone/post", "{\"code\":\"29000\",\"entity\":{\"pz_id\":\"p1\",\"batch_id\":\"b6\"}}");
        answer("http://api.example/parentingZone/end", "{\"code\":\"29000\",\"entity\":{}}");
        post.findViewById(R.id.tvName).performClick();
        waitFor(() -> "亲子圈发布完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("周末去公园", ApiStandIn.fieldsOf("parentingZone/post").get("title"));
        assertEquals("p1", ApiStandIn.fieldsOf("parentingZone/end").get("item_id"));
    }

    /** Nothing in the app opens the important messages; they are opened here as Android would. */
    @Test
    public void importantMessagesListAndDetail() throws Exception {
        loginAs(PARENT);
        answer("http://api.kidsapp.example/message/getImportantMsg", "{\"code\":\"33000\",\"entity\":{\"num\":1,"
                + "\"data\":[{\"msg_id\":\"m1\",\"content\":\"小明的入园申请已通过\",\"public_time\":\"1709600400\","
                + "\"child_id\":\"k1\"}]}}");
        final ImpMsgActivity screen = Robolectric.buildActivity(ImpMsgActivity.class).setup().get();
        // impList stays null until the answer arrives, so it is checked before its size.
        waitFor(() -> screen.impList != null && screen.impList.size() == 1);
        ListView list = screen.imp_msg_list.getRefreshableView();
        // Index 1 skips the pull header, and the item click uses the same position.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("小明的入园申请已通过", text(row, R.id.imp_msg_content));
        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("k1", open.getStringExtra("childId"));

        ImpMsgDetail detail = Robolectric.buildActivity(ImpMsgDetail.class, open).setup().get();
        assertEquals("小明的入园申请已通过", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        // Applying starts MiJoin for the message's child, marked as coming from the messages, and
        // closes the detail.
        detail.findViewById(R.id.btn_apply).performClick();
        Intent join = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.elneto.mibaby.childinfo.activity.MiJoin", join.getComponent().getClassName());
        assertTrue(join.getBooleanExtra("fromImpMsgActivity", false));
        assertEquals("k1", join.getStringExtra("childId"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void shareTemplateOpensThePageAndSharesItsLink() throws Exception {
        loginAs(PARENT);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditTemplateActivity.class)
                .putExtra("url", "https://h5.example/tpl").putExtra("childName", "小明").putExtra("note", "老师的表扬");
        EditTemplateActivity screen = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        assertEquals("https://h5.example/tpl", shadowOf(screen.wbDiscover).getLastLoadedUrl());
        // the page reports its title and finishes loading, as the WebView would
        shadowOf(screen.wbDiscover).getWebChromeClient().onReceivedTitle(screen.wbDiscover, "宝贝的成长点滴");
        shadowOf(screen.wbDiscover).getWebViewClient().onPageFinished(screen.wbDiscover, "https://h5.example/tpl");
        // The title stays fixed whatever title the page reports, and the share button is visible
        // once the page has finished.
        assertEquals("编辑模板", screen.titleName.getText().toString());
        assertEquals(View.VISIBLE, screen.share.getVisibility());

        screen.share.performClick();
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // The sheet's third item copies the page address with /sharestatus/1 appended and finishes
        // the screen.
        shadowOf(sheet).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://h5.example/tpl/sharestatus/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recordedVideoIsPreviewedAndALongOneRefused() throws Exception {
        loginAs(PARENT);
        // The files only need to exist; their paths are what the screen is given.
        File video = tmp.newFile("clip.mp4");
        File thumb = tmp.newFile("clip.png");
        Intent recorded = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostGrow.class)
                .putExtra("videoPath", video.getAbsolutePath()).putExtra("videoImage", thumb.getAbsolutePath());

        // it finishes in onCreate, so Android neither starts nor resumes it
        PostGrow tooLong = Robolectric.buildActivity(PostGrow.class, new Intent(recorded).putExtra("videoTime", "12")).create().get();
        // A videoTime of 12 is over the limit the toast names, so the clip is refused.
        assertEquals("请将视频剪裁至10秒内", ShadowToast.getTextOfLatestToast());
        assertTrue(tooLong.isFinishing());

        // At 8 seconds the video is accepted and replaces the picture grid.
        PostGrow post = Robolectric.buildActivity(PostGrow.class, recorded.putExtra("videoTime", "8")).setup().get();
        assertEquals(View.VISIBLE, post.rlVideo.getVisibility());
        assertEquals(View.GONE, post.mGvGrowImgs.getVisibility());
        post.rlVideo.performClick();
        Intent preview = shadowOf(post).getNextStartedActivity();
        PreviewViewActivity player = Robolectric.buildActivity(PreviewViewActivity.class, preview).setup().get();
        // The preview plays the recorded file's path.
        assertEquals(video.getAbsolutePath(), shadowOf(player.videoView).getVideoURIString());
    }

    /**
     * Reads the text of one TextView in a row built by an adapter.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
