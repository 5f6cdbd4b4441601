/*
 * Exercises the parent's class-dynamics list and the screens it opens, with server answers
 * registered per URL and the sent fields checked afterwards. open() logs in as a parent, registers
 * one page built by page() and dynamic(), starts the list and waits until the entries arrive; the
 * tests then work on rows built through the adapter. Paging is driven by firing the list's own
 * scroll listener. Likes, comments and deletes go through row buttons, and the row then shows the
 * dynamic as the server returned it. Late answers after leaving the list and the choose-a-child
 * round trip are checked through Robolectric's shadows, and the static helpers are reused by
 * DynamicScreensTest.
 */
package com.elneto.mibaby.classcircle.dynamic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicChildListActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicDetailActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class dynamics of a parent's child, opened from the class circle's "班级动态" icon. */
public class DynamicListTest extends AppTestCase {

    /**
     * Every list request in these tests goes to this URL, including the paging and child-switch
     * reloads.
     */
    static final String LIST = "http://api.kidsapp.example/Dynamic/getClassDynamicList";

    /**
     * One dynamic as JSON, posted by a relative with delete right 1 and shield right 0. likers and
     * replies are pasted raw into the arrays, so "" gives empty arrays and several objects need
     * commas between them.
     */
    static String dynamic(String id, String text, String likers, String replies) {
        return "{\"dynamic_id\":\"" + id + "\",\"title\":\"" + text + "\",\"media_type\":\"words\",\"status\":1,"
                + "\"user_type\":\"relative\",\"name\":\"小明妈妈\",\"gender\":\"female\",\"class_name\":\"大一班\","
                + "\"delete_auth\":1,\"shield_auth\":0,\"update_time\":\"2020-09-13 12:26:40\",\"liker\":[" + likers + "],"
                + "\"reply\":[" + replies + "]}";
    }

    /**
     * Wraps dynamics into a list answer whose user block names the child. With no arguments
     * String.join yields an empty dynamic array, which the paging tests use as the last page.
     */
    static String page(String... dynamics) {
        return "{\"code\":\"39000\",\"entity\":{\"user\":{\"name\":\"小明\",\"gender\":\"male\",\"user_type\":\"relative\","
                + "\"birthday\":\"2020-01-01\"},\"dynamic\":[" + String.join(",", dynamics) + "]}}";
    }

    /**
     * Waits until the list holds exactly as many entries as were given, so the first page is
     * parsed before any click.
     */
    DynamicListActivity open(String... dynamics) throws Exception {
        loginAs(PARENT);
        answer(LIST, page(dynamics));
        DynamicListActivity activity = Robolectric.buildActivity(DynamicListActivity.class).setup().get();
        waitFor(() -> activity.dynamics.size() == dynamics.length);
        return activity;
    }

    /** The row view of the dynamic at index i (the list holds the pull header and the cover before it). */
    static View row(DynamicListActivity activity, int i) {
        // Each call builds a fresh view from the adapter with no convertView, so tests call it
        // again after a change to see the new state. The header count is added to skip the views
        // in front.
        ListView list = activity.plDynamicList.getRefreshableView();
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static void scrollToEnd(DynamicListActivity activity) {
        ListView list = activity.plDynamicList.getRefreshableView();
        // Lays the list out at 480 by 4000 so its rows have positions before the scroll event is
        // fired.
        list.layout(0, 0, 480, 4000);
        // ListView has no getter for its scroll listener, so it is read from the private
        // mOnScrollListener field. Firing SCROLL_STATE_IDLE stands for the user stopping after a
        // scroll.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void listShowsTheChildsClassAndPagesOn() throws Exception {
        DynamicListActivity activity = open(dynamic("d1", "今天去春游", "", ""), dynamic("d2", "画画", "", ""));

        Map<String, String> sent = ApiStandIn.fieldsOf("getClassDynamicList");
        // The first request asks for the logged-in parent's child k1, the child's class and page
        // 1; the header name comes from the answer's user block.
        assertEquals("k1", sent.get("query_id"));
        assertEquals("child_class", sent.get("query_type"));
        assertEquals("1", sent.get("page"));
        assertEquals("小明", activity.tvName.getText().toString());

        answer(LIST, page(dynamic("d3", "唱歌", "", "")));
        scrollToEnd(activity);
        waitFor(() -> activity.dynamics.size() == 3);
        // The next page is requested as page 2, and d3 is appended after the first two.
        assertEquals("2", ApiStandIn.fieldsOf("getClassDynamicList").get("page"));
        assertEquals("d3", activity.dynamics.get(2).getDynamicId());

        // an empty page ends the paging: the footer says all is loaded and no more pages are asked for
        answer(LIST, page());
        scrollToEnd(activity);
        waitFor(() -> !activity.canLoadMore);
        // The empty page was asked for as page 3 and added nothing.
        assertEquals("3", ApiStandIn.fieldsOf("getClassDynamicList").get("page"));
        assertEquals(View.VISIBLE, activity.finish_load.getVisibility());
        assertEquals(3, activity.dynamics.size());
    }

    @Test
    public void likeTogglesWithTheServersCopy() throws Exception {
        DynamicListActivity activity = open(dynamic("d1", "今天去春游", "", ""));
        String like = "http://api.service.example/Dynamic/like";

        // The like answer returns the dynamic with one liker; the checks below show that the list
        // takes this copy.
        answer(like, "{\"code\":\"39200\",\"message\":\"点赞成功\",\"entity\":"
                + dynamic("d1", "今天去春游", "{\"user_id\":\"u1\",\"name\":\"测试\"}", "") + "}");
        row(activity, 0).findViewById(R.id.tvLikeBtn).performClick();
        waitFor(() -> activity.dynamics.get(0).getLikeInfos().size() == 1);
        // The request names the dynamic and the parent's child, k1.
        assertEquals("d1", ApiStandIn.fieldsOf("Dynamic/like").get("dynamic_id"));
        assertEquals("k1", ApiStandIn.fieldsOf("Dynamic/like").get("child_id"));
        // A row built after the answer shows the liker's name in a visible line.
        TextView likers = row(activity, 0).findViewById(R.id.tvLike);
        assertEquals(View.VISIBLE, likers.getVisibility());
        assertTrue(likers.getText().toString().contains("测试"));

        // A second tap, answered with no likers, empties the liker list and hides that line.
        answer(like, "{\"code\":\"39200\",\"message\":\"取消点赞\",\"entity\":" + dynamic("d1", "今天去春游", "", "") + "}");
        row(activity, 0).findViewById(R.id.tvLikeBtn).performClick();
        waitFor(() -> activity.dynamics.get(0).getLikeInfos().isEmpty());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.tvLike).getVisibility());
    }

    @Test
    public void commentIsSentForTheTappedDynamic() throws Exception {
        DynamicListActivity activity = open(dynamic("d1", "今天去春游", "", ""), dynamic("d2", "画画", "", ""));
        // The reply answer is for d2 with one comment, matching the second row tapped below.
        answer("http://api.kindergarten.example/Dynamic/reply", "{\"code\":\"39250\",\"message\":\"评论成功\",\"entity\":"
                + dynamic("d2", "画画", "", "{\"action_id\":\"a1\",\"reply_type\":\"reply_dynamic\",\"publisher\":\"测试\",\"content\":\"真棒[ee_1]\"}") + "}");

        // The comment button on row 1 opens the screen's shared input bar for that dynamic.
        row(activity, 1).findViewById(R.id.tvCommentBtn).performClick();
        assertEquals(View.VISIBLE, activity.input.getVisibility());
        // The text includes an emoji tag, and it must be sent exactly as typed.
        activity.etInput.setText("真棒[ee_1]");
        activity.btnReply.performClick();
        waitFor(() -> activity.dynamics.get(1).getComments().size() == 1);

        Map<String, String> sent = ApiStandIn.fieldsOf("Dynamic/reply");
        assertEquals("d2", sent.get("dynamic_id"));
        assertEquals("k1", sent.get("child_id"));
        assertEquals("真棒[ee_1]", sent.get("content"));
        // The input bar closes after the reply.
        assertEquals(View.GONE, activity.input.getVisibility());
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        DynamicListActivity activity = open(dynamic("d1", "今天去春游", "", ""));
        row(activity, 0).findViewById(R.id.tvCommentBtn).performClick();
        // Reply is pressed with no text; idling the main looper runs any posted work, so any
        // request would have been recorded by now.
        activity.btnReply.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // fieldsOf gives null here because that path got no request.
        assertEquals(null, ApiStandIn.fieldsOf("Dynamic/reply"));
        assertEquals(View.GONE, activity.input.getVisibility());
    }

    @Test
    public void ownDynamicIsDeletedAfterConfirming() throws Exception {
        DynamicListActivity activity = open(dynamic("d1", "今天去春游", "", ""), dynamic("d2", "画画", "", ""));
        answer("http://api.service.example/Dynamic/delete", "{\"code\":\"39100\",\"message\":\"删除成功\"}");

        // The delete button asks first. The latest dialog is an AlertDialog, and its positive
        // button sends the delete.
        row(activity, 0).findViewById(R.id.tvDeleteBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.dynamics.size() == 1);

        assertEquals("d1", ApiStandIn.fieldsOf("Dynamic/delete").get("dynamic_id"));
        // d2 is left, now as the first entry.
        assertEquals("d2", activity.dynamics.get(0).getDynamicId());
    }

    @Test
    public void tappedRowOpensItsDetailWithComments() throws Exception {
        DynamicListActivity activity = open(dynamic("d1", "今天去春游", "", ""));
        answer("http://api.kidsapp.example/Dynamic/getDynamicDetailed", "{\"code\":\"39050\",\"entity\":"
                + dynamic("d1", "今天去春游", "", "{\"action_id\":\"a1\",\"reply_type\":\"reply_dynamic\",\"publisher\":\"王老师\",\"content\":\"好\"},"
                + "{\"action_id\":\"a2\",\"reply_type\":\"reply_user\",\"publisher\":\"测试\",\"receiver\":\"王老师\",\"content\":\"谢谢\"}") + "}");

        ListView list = activity.plDynamicList.getRefreshableView();
        // Position 2 is index 0, after the list's pull header and cover; the click starts the
        // detail request.
        list.performItemClick(row(activity, 0), 2, 0);
        // The detail screen is started for a result only after the background request, so the test
        // waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DynamicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("d1", intent.getStringExtra("dynamic_id"));

        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        // Both replies arrive. A reply_user comment is written as publisher, 回复, receiver, a
        // full-width colon and content, giving "测试回复王老师：谢谢" for the second.
        assertEquals(2, detail.comments.size());
        assertEquals("今天去春游", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString());
        TextView reply = (TextView) detail.adapter.getView(1, null, null).findViewById(R.id.tvComment);
        assertEquals("测试回复王老师：谢谢", reply.getText().toString());

        // a comment whose request fails (no answer) goes back into the input
        detail.findViewById(R.id.tvCommentBtn).performClick();
        // reply_msg is the detail screen's input, and it must be shown after the comment tap.
        EditText input = (EditText) detail.findViewById(R.id.reply_msg);
        assertTrue(input.isShown());
        input.setText("好看");
        detail.findViewById(R.id.btn_send_comment).performClick();
        // The wait ends when the typed text is back in the input after the send.
        waitFor(() -> "好看".equals(input.getText().toString()));
    }

    @Test
    public void aDeletedDynamicAnsweredAfterLeavingTheListShowsNoDialog() throws Exception {
        DynamicListActivity activity = open(dynamic("d1", "今天去春游", "", ""));
        // The detail answer carries a different code from the one above and an empty entity.
        answer("http://api.kidsapp.example/Dynamic/getDynamicDetailed", "{\"code\":\"39052\",\"message\":\"\",\"entity\":{}}");
        // The item click starts mGetDetailTask, back() leaves at once, and the wait holds until
        // that task has finished and its answer has been handled.
        activity.plDynamicList.getRefreshableView().performItemClick(row(activity, 0), 2, 0);
        activity.back(null);
        waitFor(() -> activity.mGetDetailTask.getStatus() == AsyncTask.Status.FINISHED);
        // The late answer made no alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anotherChildIsChosenAndItsDynamicsListed() throws Exception {
        DynamicListActivity activity = open(dynamic("d1", "今天去春游", "", ""));
        // The child shortcut opens the child chooser for a result.
        activity.shurtCutChild.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DynamicChildListActivity.class.getName(), opened.intent.getComponent().getClassName());

        answer("https://l.kinder.example/child/get", "{\"code\":\"12000\",\"entity\":["
                + "{\"child_id\":\"k1\",\"name\":\"小明\",\"gender\":\"1\",\"status\":\"2\"},{\"child_id\":\"k2\",\"name\":\"小刚\",\"gender\":\"1\",\"status\":\"2\"},"
                + "{\"child_id\":\"k3\",\"name\":\"小强\",\"gender\":\"2\",\"status\":\"1\"}]}");
        // The chooser loads its children when it is built, so the answer is set first.
        DynamicChildListActivity children = Robolectric.buildActivity(DynamicChildListActivity.class, opened.intent).setup().get();
        waitFor(() -> children.childlist.size() == 2); // only joined children (status 2)
        children.lv.getRefreshableView().performItemClick(null, 2, 0); // row 2 is the second child
        // Picking a child puts its id in the result intent under childId.
        assertEquals("k2", shadowOf(children).getResultIntent().getStringExtra("childId"));

        answer(LIST, page(dynamic("d9", "小刚的画", "", "")));
        // Hands the chooser's result back to the list, which reloads for the chosen child.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(children).getResultCode(), shadowOf(children).getResultIntent());
        waitFor(() -> activity.dynamics.size() == 1 && "d9".equals(activity.dynamics.get(0).getDynamicId()));
        // The reload asks for k2's dynamics.
        assertEquals("k2", ApiStandIn.fieldsOf("getClassDynamicList").get("query_id"));
    }
}
