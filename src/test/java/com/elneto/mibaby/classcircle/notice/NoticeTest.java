/*
 * Exercises the class notice screens under Robolectric with fixed server answers. A list load is
 * awaited, then a row is built through the adapter and clicked, and the intent it starts is used
 * to build the detail screen, whose result is fed back to the list. Requests are checked through
 * the fields ApiStandIn recorded for each path, so every answer must be registered before the
 * screen that sends the request is built. The tests cover reading and confirming, posting with
 * validation toasts and a past reminder, the reader statistics with filtering, circle notices and
 * replies.
 */
package com.elneto.mibaby.classcircle.notice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;
import android.widget.FrameLayout;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.classcircle.notice.activity.ClassNoticeActivity;
import com.elneto.mibaby.classcircle.notice.activity.GroupNoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.NoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.NoticeStatisticsActivity;
import com.elneto.mibaby.classcircle.notice.activity.PostNotice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Class notices: the list, a notice's detail and its confirmation. */
public class NoticeTest extends AppTestCase {

    /**
     * One notice shared by several tests, with need_apply 1, reply type 2 and reply status 0. The
     * list therefore treats it as unread and its detail waits for a confirmation, and the read and
     * unread counts 3 and 17 appear on its row.
     */
    static final String NOTICE = "{\"notice_id\":\"n1\",\"title\":\"开学通知\",\"notice\":\"九月一日开学\",\"time\":\"1600000000\","
            + "\"notice_type\":1,\"replyType\":2,\"need_apply\":1,\"replyStatus\":0,\"teacher_name\":\"王老师\",\"portrait\":\"http://img.example/t.jpg\",\"numRead\":3,\"numUnread\":17}";

    @Test
    public void listOpensTheDetailWhichConfirmsReading() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/notice/get", "{\"code\":\"14000\",\"message\":\"ok\",\"entity\":[" + NOTICE + "]}");
        final ClassNoticeActivity list = Robolectric.buildActivity(ClassNoticeActivity.class, new Intent()).setup().get();
        // Loading is asynchronous, so the test waits until the single notice from the answer is in
        // mNotices before it checks the request fields.
        waitFor(() -> list.mNotices.size() == 1);
        assertEquals("c1", ApiStandIn.fieldsOf("notice/get").get("class_id"));
        assertEquals("1", ApiStandIn.fieldsOf("notice/get").get("page"));
        assertFalse(list.mNotices.get(0).isRead());

        // Builds the first row straight from the adapter with a throwaway FrameLayout parent.
        // Clicking its container must start the detail for a result, so the list can later take
        // the read flag back.
        View row = list.mNoticeAdapter.getView(0, null, new FrameLayout(list));
        row.findViewById(R.id.grow_container).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(NoticeDetail.class.getName(), opened.intent.getComponent().getClassName());

        answer("http://api.example/notice/getDetailed", "{\"code\":\"14000\",\"message\":\"ok\",\"entity\":[" + NOTICE + "]}");
        answer("https://l.kinder.example/notice/postStat", "{\"code\":\"14100\",\"message\":\"ok\",\"entity\":{}}");
        // Both answers are registered before the detail is built, because the detail is requested
        // during setup and the confirmation is sent on the button click.
        final NoticeDetail detail = Robolectric.buildActivity(NoticeDetail.class, opened.intent).setup().get();
        waitFor(() -> detail.mDetail != null);
        assertEquals("n1", ApiStandIn.fieldsOf("notice/getDetailed").get("notice_id"));
        assertEquals("开学通知", detail.tvTitle.getText().toString());
        // a notice that needs confirming is reported read only once confirmed
        assertTrue(shadowOf(detail).getResultIntent() == null);
        detail.readBtn.performClick();
        waitFor(() -> !detail.readBtn.isEnabled());
        assertEquals("n1", ApiStandIn.fieldsOf("notice/postStat").get("notice_id"));
        // Confirming a class notice posts status 3; the button then disables itself and shows the
        // read text.
        assertEquals("3", ApiStandIn.fieldsOf("notice/postStat").get("status"));
        assertEquals("已读", detail.readBtn.getText().toString());

        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Hands the detail's OK result to the list through the list's shadow, which runs the
        // list's result handling and marks notice 0 read.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(list.mNotices.get(0).isRead());
    }

    @Test
    public void teacherPostsANoticeButNotAnEmptyOne() throws Exception {
        loginAs(TEACHER);
        // An empty answer leaves the list empty, so the test waits only for the loading indicator
        // to disappear.
        answer("http://api.example/notice/get", "{\"code\":\"20005\",\"message\":\"none\",\"entity\":[]}");
        final ClassNoticeActivity list = Robolectric.buildActivity(ClassNoticeActivity.class, new Intent()).setup().get();
        waitFor(() -> list.findViewById(R.id.is_getting).getVisibility() == View.GONE);
        // Gives the data directory's file system nonzero block counts before publish is clicked.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        View publish = list.findViewById(R.id.container_publish);
        assertEquals(View.VISIBLE, publish.getVisibility());
        publish.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // not on wifi: asked first
        // Runs the main looper so the work queued by the dialog's positive button, which starts
        // the post screen, has happened before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent post = shadowOf(list).getNextStartedActivity();
        assertEquals(PostNotice.class.getName(), post.getComponent().getClassName());

        final PostNotice notice = Robolectric.buildActivity(PostNotice.class, post).setup().get();
        notice.mEtNoticeTitle.setText("家长会");
        notice.findViewById(R.id.tvName).performClick();
        // A title without content is refused with a toast, and the screen stays open.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(notice.isFinishing());

        notice.mEditTextContent.setText("周五下午三点");
        // a reminder at a time the dialog refuses as past is not kept for the notice
        notice.remindBox.setChecked(true);
        assertTrue(notice.remindLayout.isShown());
        notice.remindLayout.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // today
        // Idles the looper so the date choice opens the time dialog, which is then fetched as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0); // midnight, already past
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        notice.findViewById(R.id.tvName).performClick();
        // With the reminder set to a past time the send is refused with the date-time toast.
        // Turning the reminder off and the confirmation box on lets the next send go through and
        // finish the screen.
        assertEquals("请确认选择的日期和时间", ShadowToast.getTextOfLatestToast());
        notice.remindBox.setChecked(false);
        notice.confirmBox.setChecked(true);
        notice.findViewById(R.id.tvName).performClick();
        waitFor(notice::isFinishing);
        assertEquals("家长会", notice.mDetail.getTitle());
        // With the confirmation box ticked, the stored notice detail has reply type 2.
        assertEquals(2, notice.mDetail.getReplyType());
        // the upload sends it in the background (and ends in this test, not in the next one's process)
        waitFor(() -> ApiStandIn.fieldsOf("notice/new") != null);
        assertEquals("周五下午三点", ApiStandIn.fieldsOf("notice/new").get("content"));
        assertEquals("c1", ApiStandIn.fieldsOf("notice/new").get("class_id"));
        com.elneto.mibaby.asyncupload.SyncManager uploads = com.elneto.mibaby.asyncupload.SyncManager.getInstance();
        // Waits until the upload manager has no queued tasks, no running thread and nothing left
        // in its executor queue, so no background send outlives this test.
        waitFor(() -> uploads.taskQueue.isEmpty() && uploads.executor.getActiveCount() == 0 && uploads.executor.getQueue().isEmpty());
    }

    @Test
    public void readersOfANoticeAreListedWithTheirFlags() throws Exception {
        loginAs(TEACHER);
        answer("http://api.example/notice/get", "{\"code\":\"14000\",\"message\":\"ok\",\"entity\":[" + NOTICE + "]}");
        final ClassNoticeActivity list = Robolectric.buildActivity(ClassNoticeActivity.class, new Intent()).setup().get();
        waitFor(() -> list.mNotices.size() == 1);
        View row = list.mNoticeAdapter.getView(0, null, new FrameLayout(list));
        // The row shows the notice's read and unread counts, 3 and 17, and clicking that area
        // opens the statistics screen.
        assertEquals("3", ((android.widget.TextView) row.findViewById(R.id.read)).getText().toString());
        assertEquals("17", ((android.widget.TextView) row.findViewById(R.id.unread)).getText().toString());
        row.findViewById(R.id.readNumLayout).performClick();
        Intent stats = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeStatisticsActivity.class.getName(), stats.getComponent().getClassName());

        answer("http://api.example/notice/getStatDetail", "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":["
                + "{\"child_id\":\"k1\",\"name\":\"小明\",\"is_read\":1},{\"child_id\":\"k2\",\"name\":\"小红\",\"is_read\":0}]}");
        final NoticeStatisticsActivity screen = Robolectric.buildActivity(NoticeStatisticsActivity.class, stats).setup().get();
        // The answer lists two children, one read and one not. After loading, both are in mMates
        // and the selected list counts exactly one read child.
        waitFor(() -> screen.mMates.size() == 2);
        assertEquals("n1", ApiStandIn.fieldsOf("notice/getStatDetail").get("notice_id"));
        assertEquals("c1", ApiStandIn.fieldsOf("notice/getStatDetail").get("class_id"));
        int read = 0;
        for (int i = 0; i < screen.mMatesSelected.size(); i++) {
            if (screen.mMatesSelected.get(i).isRead()) read++;
        }
        assertEquals(1, read);
        // Filtering by a character that only the second name contains narrows the selection to
        // that unread child.
        screen.filterEdit.setText("红");
        assertEquals(1, screen.mMatesSelected.size());
        assertFalse(screen.mMatesSelected.get(0).isRead());
    }

    @Test
    public void circleNoticeOpensItsOwnDetailAndIsConfirmed() throws Exception {
        loginAs(PARENT);
        // A circle notice of type 4 with reply type 2 and status 0; the list must route it to
        // GroupNoticeDetail instead of NoticeDetail.
        String circle = "{\"notice_id\":\"g1\",\"title\":\"亲子活动\",\"notice\":\"周六公园集合\",\"time\":\"1600000000\","
                + "\"notice_type\":4,\"replyType\":2,\"replyStatus\":0}"; // not confirmed yet
        answer("http://api.example/notice/get", "{\"code\":\"14000\",\"message\":\"ok\",\"entity\":[" + circle + "]}");
        final ClassNoticeActivity list = Robolectric.buildActivity(ClassNoticeActivity.class, new Intent()).setup().get();
        waitFor(() -> list.mNotices.size() == 1);
        list.mNoticeAdapter.getView(0, null, new FrameLayout(list)).findViewById(R.id.grow_container).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(GroupNoticeDetail.class.getName(), opened.intent.getComponent().getClassName());

        // This detail answer holds one object, not an array, and its address is taken from URLs so
        // it matches the address the screen calls.
        answer(URLs.GET_GROUP_NOTICE_DETAIL, "{\"code\":\"14000\",\"message\":\"ok\",\"entity\":" + circle + "}");
        answer("http://api.example/groupNotice/postStat", "{\"code\":\"14100\",\"message\":\"ok\",\"entity\":{}}");
        final GroupNoticeDetail detail = Robolectric.buildActivity(GroupNoticeDetail.class, opened.intent).setup().get();
        waitFor(() -> detail.mDetail != null);
        assertEquals("g1", ApiStandIn.fieldsOf("groupNotice/getDetail").get("notice_id"));
        android.widget.ListView comments = detail.commentList.getRefreshableView();
        comments.performItemClick(null, comments.getHeaderViewsCount(), 0); // the placeholder row: no reply to pick
        assertTrue(detail.findViewById(R.id.btn_send_comment).isShown()); // the reply row is there at once
        assertTrue(shadowOf(detail).getResultIntent() == null); // to be confirmed first
        assertTrue(detail.readBtn.isEnabled());
        detail.readBtn.performClick();
        waitFor(() -> shadowOf(detail).getResultIntent() != null);
        assertEquals("g1", ApiStandIn.fieldsOf("groupNotice/postStat").get("notice_id"));
        // Confirming a circle notice posts status 4, where the class notice posted 3, and only
        // after that is a result set.
        assertEquals("4", ApiStandIn.fieldsOf("groupNotice/postStat").get("status"));
    }

    @Test
    public void parentRepliesToANoticeButNotEmptily() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/notice/getDetailed", "{\"code\":\"14000\",\"message\":\"ok\",\"entity\":[" + NOTICE + "]}");
        // Built straight from an intent carrying only noticeId, with no list screen involved.
        final NoticeDetail detail = Robolectric.buildActivity(NoticeDetail.class,
                new Intent().putExtra("noticeId", "n1")).setup().get(); // as the notice list opens it
        waitFor(() -> detail.mDetail != null);
        assertTrue(detail.findViewById(R.id.btn_send_comment).isShown()); // the reply row is there at once
        detail.findViewById(R.id.btn_send_comment).performClick();
        assertEquals(detail.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());

        answer("https://l.kinder.example/notice/reply", "{\"code\":\"21000\",\"message\":\"ok\",\"entity\":{}}");
        ((android.widget.EditText) detail.findViewById(R.id.reply_msg)).setText("收到");
        detail.findViewById(R.id.btn_send_comment).performClick();
        // The test waits for the success toast, then checks the notice id and the reply text,
        // which is sent in the notice field.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("n1", ApiStandIn.fieldsOf("notice/reply").get("notice_id"));
        assertEquals("收到", ApiStandIn.fieldsOf("notice/reply").get("notice"));
    }
}
