/*
 * Drives a group conversation in the chat screen the way the group list opens it, typing into the
 * fragment's own views and reading its list back. open builds the screen from the same extras the
 * group list sends, and find locates views by type and label, so the tests need no view ids from
 * the chat fragment. The test sends two texts, recalls the first through the long-press menu,
 * checks the details button and that back on the last screen goes to the home screen.
 */
package com.elneto.mibaby.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.chat.activity.ChatActivity;
import com.elneto.mibaby.chat.activity.GroupDetailsActivity;
import com.elneto.mibaby.common.activity.Main;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group conversation as the group list opens it: texts sent, shown, one recalled in its place; the details. */
public class ChatTest extends AppTestCase {

    /**
     * chatType 2 is the group type the group list sends; userId holds the group id for a group
     * chat.
     */
    static ChatActivity open(String userId, int chatType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatType", chatType).putExtra("userId", userId);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The first view of this type in the tree (with this text, when given). */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void groupTextIsSentShownAndRecalled() throws Exception {
        loginAs(TEACHER);
        ChatActivity chat = open("g-chat", 2);
        View root = chat.chatFragment.getView();
        find(root, EditText.class, null).setText("明天春游");
        find(root, Button.class, "发送").performClick();
        find(root, EditText.class, null).setText("记得带水壶");
        find(root, Button.class, "发送").performClick();

        ListView list = find(root, ListView.class, null);
        // One row per text sent, in sending order.
        assertEquals(2, list.getAdapter().getCount());
        // A text row's view is itself the TextView holding the message.
        assertEquals("明天春游", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation("g-chat", EMConversation.EMConversationType.GroupChat);
        // The message stored by the chat SDK prints as its text.
        assertEquals("明天春游", conversation.getAllMessages().get(0).toString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the long-press menu recalls the message.
        shadowOf(menu).clickOnItem(0);
        // The recalled message keeps its row, so the count stays at 2.
        assertEquals(2, list.getAdapter().getCount());
        // The recall notice sits inside the row view, so find looks for the first TextView in it.
        assertEquals("你撤回了一条消息", find(list.getAdapter().getView(0, null, list), TextView.class, null).getText().toString());
        // The second message is untouched by the recall.
        assertEquals("记得带水壶", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        find(root, Button.class, "详情").performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("g-chat", details.getStringExtra("groupId"));

        // the last screen left: back opens the home
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        // Finishing the last screen starts Main instead of leaving the app.
        assertEquals(Main.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
