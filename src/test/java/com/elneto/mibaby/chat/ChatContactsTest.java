/*
 * Follows a teacher through private chat contacts: the contacts screen loads its group counts, one
 * group opens a list of its users, a user opens a chat, and the chat's details button opens that
 * user's page. Each screen is built from the intent the previous one started, and every step
 * checks both the request it posted and what it shows.
 */
package com.elneto.mibaby.chat;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.chat.activity.ChatActivity;
import com.elneto.mibaby.chat.activity.ClassUsersActivity;
import com.elneto.mibaby.chat.activity.TeacherChatUserActivity;
import com.elneto.mibaby.chat.activity.UserInfoTalkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private chat contacts: the groups with their counts, a group's users, a chat and the user's page. */
public class ChatContactsTest extends AppTestCase {

    @Test
    public void contactGroupLeadsToAChatAndTheUsersPage() throws Exception {
        loginAs(TEACHER);
        // mibaby holds one contact and group holds none; no bureau entry is sent at all.
        answer("https://api.kidapp.example/chat/privateChatList",
                "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":{\"mibaby\":1,\"group\":0}}");
        answer("http://api.kidsapp.example/class/getChatUserList", "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":{\"users\":["
                + "{\"uid\":\"13900000001\",\"name\":\"小明爸爸\",\"utype\":\"1\",\"portrait\":\"http://img.example/d.jpg\"}]}}");
        answer("http://api.example/user/getUserInfo", "{\"code\":\"0\",\"message\":\"ok\",\"entity\":"
                + "{\"uid\":\"13900000001\",\"user_name\":\"小明爸爸\",\"utype\":\"1\",\"gender\":0,\"portrait\":\"http://img.example/d.jpg\"}}");

        final TeacherChatUserActivity contacts = Robolectric.buildActivity(TeacherChatUserActivity.class, new Intent()).setup().get();
        // The mibaby row becomes visible only once the counts have been applied, so it marks the
        // end of the load.
        waitFor(() -> contacts.rlMibaby.getVisibility() == View.VISIBLE);
        // The class id is the logged-in teacher's class; the intent carries none.
        assertEquals("c1", ApiStandIn.fieldsOf("chat/privateChatList").get("class_id"));
        assertEquals("1人", contacts.tvMibabyNum.getText().toString());
        // The group row is shown even though its count is 0, while the bureau row, absent from the
        // reply, stays hidden.
        assertEquals(View.VISIBLE, contacts.rlGroup.getVisibility());
        assertEquals(View.GONE, contacts.rlBureau.getVisibility());
        contacts.rlMibaby.performClick();
        Intent group = shadowOf(contacts).getNextStartedActivity();
        assertEquals("mibaby", group.getStringExtra("from"));
        // The contacts screen closes itself as it opens the group.
        assertTrue(contacts.isFinishing());

        final ClassUsersActivity users = Robolectric.buildActivity(ClassUsersActivity.class, group).setup().get();
        waitFor(() -> users.lvUsers.getAdapter().getCount() == 1);
        // The users request posts the same class id, taken from the login rather than from the
        // intent.
        assertEquals("c1", ApiStandIn.fieldsOf("class/getChatUserList").get("class_id"));
        users.lvUsers.performItemClick(null, 0, 0);
        Intent open = shadowOf(users).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // The chat is addressed by the user's uid, which here is the phone-like user number.
        assertEquals("13900000001", open.getStringExtra("userId"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // find walks the chat fragment's view tree for the button labelled 详情.
        ChatTest.find(chat.chatFragment.getView(), Button.class, "详情").performClick();
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserInfoTalkActivity.class.getName(), info.getComponent().getClassName());
        final UserInfoTalkActivity page = Robolectric.buildActivity(UserInfoTalkActivity.class, info).setup().get();
        // The name is checked before the user info request is awaited, so it must already be known
        // when the page opens.
        assertEquals("小明爸爸", page.user_name.getText().toString());
        waitFor(() -> page.uType != null);
        // The page asks for the user's info with the uid passed from the chat, posted as user_no.
        assertEquals("13900000001", ApiStandIn.fieldsOf("user/getUserInfo").get("user_no"));
        assertEquals(View.VISIBLE, page.message_button.getVisibility());
    }
}
