/*
 * Tests the principal's mailbox for a logged-in parent: the pull-to-refresh list loads pages of
 * mails, a mail opens its detail screen for a result, and a sent mail reloads the list when its
 * result comes back. Each test answers the mailbox endpoint before the load it must serve and
 * answers it again for the next load. The last test also drives the failure path, the reload
 * button and the end of the list, reaching the list's scroll listener by reflection to trigger the
 * next page.
 */
package com.elneto.mibaby.chiefMailBox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.chiefMailBox.activity.MailBoxAcitvity;
import com.elneto.mibaby.chiefMailBox.activity.MailDetailActivity;
import com.elneto.mibaby.chiefMailBox.activity.MailSendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The principal's mailbox: the list of mails, a mail with its replies, and writing a new one. */
public class MailBoxTest extends AppTestCase {

    @Test
    public void listOpensAMailWithItsReplies() throws Exception {
        loginAs(PARENT);
        // Mail m1 is replied (state 1, one reply), m2 is not.
        answer("http://api.kidsapp.example/bureau/mailBox", "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":["
                + "{\"mail_id\":\"m1\",\"content\":\"午饭能多点蔬菜吗\",\"state\":1,\"sender\":\"测试\",\"date\":\"2024-03-04\",\"reply_num\":1},"
                + "{\"mail_id\":\"m2\",\"content\":\"校车几点到\",\"state\":0,\"sender\":\"测试\",\"date\":\"2024-03-05\"}]}");
        final MailBoxAcitvity box = Robolectric.buildActivity(MailBoxAcitvity.class).setup().get();
        waitFor(() -> box.mailList.size() == 2);
        // The first load asks for page 1.
        assertEquals("1", ApiStandIn.fieldsOf("bureau/mailBox").get("page"));

        box.mailListView.getRefreshableView().performItemClick(null, 1, 0); // row 1 is the first mail
        // Mails open for a result so the list can react when the detail screen returns.
        ShadowActivity.IntentForResult opened = shadowOf(box).getNextStartedActivityForResult();
        assertEquals(MailDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("m1", opened.intent.getStringExtra("mailId"));

        answer("http://api.kidsapp.example/bureau/mailBoxDetail", "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":"
                + "{\"mail_id\":\"m1\",\"content\":\"午饭能多点蔬菜吗\",\"state\":1,\"sender\":\"测试\",\"date\":\"2024-03-04\","
                + "\"reply\":[{\"reply_name\":\"园长\",\"reply_date\":\"2024-03-05\",\"content\":\"好的，下周起加量\"}]}}");
        final MailDetailActivity mail = Robolectric.buildActivity(MailDetailActivity.class, opened.intent).setup().get();
        waitFor(() -> mail.mMailBean != null);
        assertEquals("m1", ApiStandIn.fieldsOf("bureau/mailBoxDetail").get("mail_id"));
        // state 1 shows as replied.
        assertEquals("已回复", mail.stateText.getText().toString());
        assertEquals("午饭能多点蔬菜吗", mail.contentTextView.getText().toString());
        assertEquals(1, mail.replyListView.getAdapter().getCount());
        // The reply list is shown only when the mail has replies.
        assertTrue(mail.replyListView.isShown());
        assertEquals("好的，下周起加量", mail.mReplyList.get(0).getContent());
    }

    @Test
    public void aSentMailReloadsTheList() throws Exception {
        loginAs(PARENT);
        // An empty reply with code 20005; the loading panel must still go away.
        answer("http://api.kidsapp.example/bureau/mailBox", "{\"code\":\"20005\",\"message\":\"none\",\"entity\":[]}");
        final MailBoxAcitvity box = Robolectric.buildActivity(MailBoxAcitvity.class).setup().get();
        waitFor(() -> box.rlGetting.getVisibility() == View.GONE);
        // The view argument is unused by the test, so null stands in for the clicked button.
        box.sendClick(null);
        ShadowActivity.IntentForResult send = shadowOf(box).getNextStartedActivityForResult();
        assertEquals(MailSendActivity.class.getName(), send.intent.getComponent().getClassName());

        // Answered before the result arrives, because the result is what triggers the reload.
        answer("http://api.kidsapp.example/bureau/mailBox", "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":["
                + "{\"mail_id\":\"m3\",\"content\":\"新的\",\"state\":0}]}");
        // RESULT_OK from the send screen makes the list load again from the start.
        shadowOf(box).receiveResult(send.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> box.mailList.size() == 1);
        assertEquals("m3", box.mailList.get(0).getMail_id());
    }

    @Test
    public void aFailedLoadIsReloadedAndTheEndMarkerOpensNoMail() throws Exception {
        loginAs(PARENT);
        // With no answer set up, the request fails and the error panel must appear.
        final MailBoxAcitvity box = Robolectric.buildActivity(MailBoxAcitvity.class).setup().get(); // no answer: the load fails
        waitFor(() -> box.llError.isShown());
        answer("http://api.kidsapp.example/bureau/mailBox", "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":["
                + "{\"mail_id\":\"m1\",\"content\":\"午饭能多点蔬菜吗\",\"state\":1,\"sender\":\"测试\",\"date\":\"2024-03-04\"}]}");
        View reload = box.llError.findViewById(R.id.btn_reload);
        assertTrue(reload.isShown());
        reload.performClick();
        waitFor(() -> box.mailList.size() == 1);
        assertTrue(box.listView.isShown());
        // After a good reload the list replaces the error panel.
        assertFalse(box.llError.isShown());

        // An empty next page, to mark the end of the mails.
        answer("http://api.kidsapp.example/bureau/mailBox", "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":[]}");
        // Lets delayed work posted after the reload run before scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list has no public getter for its scroll listener, so it is read from AbsListView's
        // field by reflection.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(box.listView, "mOnScrollListener");
        // An idle scroll state is what asks for the next page.
        scroll.onScrollStateChanged(box.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> box.finish_load.isShown());
        // The footer is clicked at its own position; showing the end marker must not open a mail.
        box.listView.performItemClick(box.pullUpfooterView, box.listView.getPositionForView(box.pullUpfooterView), 0);
        assertNull(shadowOf(box).getNextStartedActivityForResult());
    }
}
