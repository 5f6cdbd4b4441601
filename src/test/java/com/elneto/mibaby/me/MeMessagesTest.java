/*
 * Checks how MessageActivity loads messages from one list reply and routes each kind. A teacher
 * passes a pending request through apply/check, after which the row's pass button disappears.
 * Reply and notice rows start the matching screen, with the message's relation_id as the extra.
 * Each test waits for mMessages to fill before touching the adapter, since rows are bound only
 * after the asynchronous load.
 */
package com.elneto.mibaby.me;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.chiefMailBox.activity.MailDetailActivity;
import com.elneto.mibaby.epidemicSituation.CollectInfoActivity;
import com.elneto.mibaby.childinfo.activity.MiChildPageInfo;
import com.elneto.mibaby.me.activity.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Messages: a teacher lets a child join the class; a reply opens the child's info or the mail; a health notice opens its form. */
public class MeMessagesTest extends AppTestCase {

    @Test
    public void aJoinRequestIsPassedAndAReplyOpensTheChild() throws Exception {
        loginAs(TEACHER);
        // Both rows share relation_id k9; only the first, which carries a sender, class and child,
        // is expected to show ivPass.
        answer("http://api.kidsapp.example/message/get", "{\"code\":\"20004\",\"message\":\"\",\"entity\":["
                + "{\"msg_id\":\"m1\",\"msg_type\":\"10010\",\"class_name\":\"大一班\",\"send_id\":\"p1\",\"user_name\":\"王芳\","
                + "\"receive_id\":\"c1\",\"time\":\"1700000000\",\"child_name\":\"小红\",\"relation_id\":\"k9\",\"portrait\":\"\",\"content\":\"\"},"
                + "{\"msg_id\":\"m2\",\"msg_type\":\"10060\",\"time\":\"1700000000\",\"relation_id\":\"k9\",\"portrait\":\"\",\"content\":\"已回复\"}]}");
        answer("http://api.kindergarten.example/apply/check", "{\"code\":\"13007\",\"message\":\"\",\"entity\":{}}");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> screen.mMessages.size() == 2);
        ListView list = screen.mPlvMessage.getRefreshableView();
        View join = screen.mAdapter.getView(0, null, list);
        View pass = join.findViewById(R.id.ivPass);
        assertEquals(View.VISIBLE, pass.getVisibility());
        // Passing posts msg_id m1 with param 1, and once the reply arrives it sets actionFinished
        // on that message.
        pass.performClick();
        waitFor(() -> screen.mMessages.get(0).getActionFinished());
        Map<String, String> fields = ApiStandIn.fieldsOf("apply/check");
        assertEquals("m1", fields.get("msg_id"));
        assertEquals("1", fields.get("param"));
        // Rebinding with the old row as convertView shows that the adapter hides ivPass when it
        // recycles a view.
        assertEquals(View.GONE, screen.mAdapter.getView(0, join, list).findViewById(R.id.ivPass).getVisibility());

        View reply = screen.mAdapter.getView(1, null, list);
        // On the second row, seeMailReply opens the child page with relation_id k9 as childId.
        reply.findViewById(R.id.seeMailReply).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MiChildPageInfo.class.getName(), started.getComponent().getClassName());
        assertEquals("k9", started.getStringExtra("childId"));
    }

    @Test
    public void aMailReplyAndAHealthNoticeOpenTheirScreens() throws Exception {
        loginAs(PARENT);
        // For a parent, row 0 carries the mail id in relation_id; row 1 has an empty relation_id
        // and opens a form.
        answer("http://api.kidsapp.example/message/get", "{\"code\":\"20004\",\"message\":\"\",\"entity\":["
                + "{\"msg_id\":\"m3\",\"msg_type\":\"10050\",\"time\":\"1700000000\",\"relation_id\":\"mail7\",\"portrait\":\"\",\"content\":\"园长回复\"},"
                + "{\"msg_id\":\"m4\",\"msg_type\":\"10076\",\"time\":\"1700000000\",\"relation_id\":\"\",\"portrait\":\"\",\"content\":\"请填写健康信息\"}]}");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> screen.mMessages.size() == 2);
        ListView list = screen.mPlvMessage.getRefreshableView();
        screen.mAdapter.getView(0, null, list).findViewById(R.id.seeMailReply).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(MailDetailActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("mail7", mail.getStringExtra("mailId"));
        // Here the whole row is clicked, not its seeMailReply view.
        screen.mAdapter.getView(1, null, list).performClick();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(CollectInfoActivity.class.getName(), form.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so the check passes only if isTeacher was put as
        // false for a parent.
        assertFalse(form.getBooleanExtra("isTeacher", true));
    }
}
