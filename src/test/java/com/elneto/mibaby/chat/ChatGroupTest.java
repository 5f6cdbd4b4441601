/*
 * Covers group chats for a logged-in teacher: the group list splits the reply into class, teacher,
 * other and bureau sections, a group opens as a chat, and the chat's details screen loads members
 * and keeps settings. GROUPS and MEMBERS are the two endpoints answered; the member reply also
 * fills MiUserProvider, which later screens read names from. The second test shares state with the
 * chat SDK: a message sent through EMClient is what the clear-history action has to remove, and
 * the blocking switch must still be on when a new details screen opens.
 */
package com.elneto.mibaby.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.chat.activity.ChatActivity;
import com.elneto.mibaby.chat.activity.ChatGroupActivity;
import com.elneto.mibaby.chat.activity.GroupDetailsActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat groups in their sections, a group opened, its details: members, blocking, clearing. */
public class ChatGroupTest extends AppTestCase {

    /**
     * Answers the list of the teacher's groups by section.
     */
    static final String GROUPS = "https://api.kidapp.example/chat/myGroupChat";
    /**
     * Answers a group's members; the same reply serves the group list and the details screen.
     */
    static final String MEMBERS = "http://api.kidsapp.example/chat/getChatGroupUsers";

    @Test
    public void groupsInSectionsOpenAChatAndItsMembers() throws Exception {
        loginAs(TEACHER);
        // One class group, two teacher groups in this order and an empty group_chat; bureau groups
        // are not in the reply.
        answer(GROUPS, "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":{"
                + "\"class_chat\":[{\"group_id\":\"g1\",\"name\":\"大一班家长群\"}],"
                + "\"teacher_chat\":[{\"group_id\":\"g2\",\"name\":\"全园老师\"},{\"group_id\":\"g3\",\"name\":\"大一班老师\"}],"
                + "\"group_chat\":[]}}");
        answer(MEMBERS, "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":{\"users\":["
                + "{\"uid\":\"u2\",\"name\":\"王老师\",\"portrait\":\"http://img.example/u2.jpg\"},"
                + "{\"uid\":\"u3\",\"name\":\"李老师\",\"portrait\":\"http://img.example/u3.jpg\"}]}}");
        final ChatGroupActivity groups = Robolectric.buildActivity(ChatGroupActivity.class, new Intent()).setup().get();
        // Two teacher groups means the reply has been applied to every section.
        waitFor(() -> groups.teacherGroups.size() == 2);
        assertEquals(View.VISIBLE, groups.rlClass.getVisibility());
        assertEquals(View.VISIBLE, groups.rlTeacher.getVisibility());
        // A section with an empty list is hidden, the same as one missing from the reply.
        assertEquals(View.GONE, groups.rlGroup.getVisibility());
        assertEquals(View.GONE, groups.rlBureau.getVisibility());
        // Rows keep the reply's order, so row 0 is the first teacher group.
        assertEquals("全园老师", ((TextView) groups.lvTeacherGroup.getAdapter().getView(0, null, groups.lvTeacherGroup)
                .findViewById(R.id.tvGroupName)).getText().toString());
        groups.rlClass.performClick();
        // Clicking the class section header collapses its list.
        assertEquals(View.GONE, groups.lvClassGroup.getVisibility());

        groups.lvTeacherGroup.performItemClick(null, 1, 1);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // A group chat is addressed by the group id in the userId extra, with chatType 2.
        assertEquals("g3", open.getStringExtra("userId"));
        assertEquals(2, open.getIntExtra("chatType", 0));
        // Opening a group loads its members into MiUserProvider, so their names are there before
        // the chat needs them.
        waitFor(() -> MiUserProvider.getInstance().getUser("u3") != null);
        assertEquals("王老师", MiUserProvider.getInstance().getUser("u2").getName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ChatTest.find(chat.chatFragment.getView(), Button.class, "详情").performClick();
        final GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        waitFor(() -> details.adapter != null);
        assertEquals("g3", ApiStandIn.fieldsOf("chat/getChatGroupUsers").get("group_id"));
        // Both members from MEMBERS are in the grid.
        assertEquals(2, details.userGridview.getAdapter().getCount());
        // The title is the group id with the member count, not the group's name from the list.
        assertEquals("g3(2人)", ((TextView) details.findViewById(R.id.group_name)).getText().toString());
    }

    @Test
    public void blockingIsKeptAndHistoryCleared() throws Exception {
        loginAs(TEACHER);
        // An empty member list keeps the details screen from needing any users.
        answer(MEMBERS, "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":{\"users\":[]}}");
        // Sends one message so the group conversation exists and has something to clear.
        EMClient.getInstance().chatManager().sendMessage(
                EMMessage.createTxtSendMessage("你好", "g-block", EMConversation.EMConversationType.GroupChat));
        Intent intent = new Intent().putExtra("groupId", "g-block");

        ActivityController<GroupDetailsActivity> first = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup();
        first.get().findViewById(R.id.rl_switch_block_groupmsg).performClick();
        first.get().findViewById(R.id.clear_all_history).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Clearing needs the confirm dialog's positive button.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the clear, queued after the click, has finished before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EMClient.getInstance().chatManager()
                .getConversation("g-block", EMConversation.EMConversationType.GroupChat).getAllMessages().isEmpty());
        // The first screen is destroyed so the second can only find the block state where it was
        // stored, not in a live screen.
        first.pause().stop().destroy();

        GroupDetailsActivity again = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
        assertTrue(again.confirm_checkbox.isChecked());
    }
}
