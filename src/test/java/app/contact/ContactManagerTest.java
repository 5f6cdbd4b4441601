/*
 * Calls the ContactManager's internal listener directly, with no server, and uses two recording
 * listeners to check that every event reaches every registered listener, in order, under the
 * EMContactListener method names. The second test checks that setContactStatus keeps a named
 * contact and throws HyphenateException for an empty name.
 */
package app.contact;

import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.adapter.EMAContactManager;
import com.hyphenate.exceptions.HyphenateException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The chat SDK's contact manager: contact events reach the listeners, contacts and their errors. */
public class ContactManagerTest {

    /** Records each call as "method:argument". */
    static class Recorder implements EMContactListener {
        final List<String> calls = new ArrayList<String>();

        public void onContactAdded(String username) { calls.add("added:" + username); }
        public void onContactDeleted(String username) {
            // Records whether a conversation with the deleted user still exists at the moment this
            // listener is told.
            boolean kept = EMClient.getInstance().chatManager().conversations.containsKey(username);
            calls.add("deleted:" + username + (kept ? " with conversation" : ""));
        }
        public void onContactInvited(String username, String reason) { calls.add("invited:" + username + "/" + reason); }
        public void onFriendRequestAccepted(String username) { calls.add("accepted:" + username); }
        public void onFriendRequestDeclined(String username) { calls.add("declined:" + username); }
    }

    @Test
    public void eventsReachEveryListenerUnderTheirNames() {
        // No contact manager backs this one; the test uses only event forwarding.
        ContactManager manager = new ContactManager(EMClient.getInstance(), null);
        Recorder one = new Recorder(), two = new Recorder();
        manager.contactListeners.add(one);
        manager.contactListeners.add(two);
        // The message opens a conversation with u-gone, so the deletion below can show whether
        // that conversation is gone before listeners hear of it.
        EMClient.getInstance().chatManager().sendMessage(
                EMMessage.createTxtSendMessage("你好", "u-gone", EMConversation.EMConversationType.Chat));

        manager.listener.onContactAdded("u1");
        // onContactAgreed and onContactRefused must arrive as onFriendRequestAccepted and
        // onFriendRequestDeclined.
        manager.listener.onContactAgreed("u2");
        manager.listener.onContactRefused("u3");
        manager.listener.onContactInvited("u4", "我是小明妈妈");
        manager.listener.onContactDeleted("u-gone");

        // deleted:u-gone carries no " with conversation", so the manager has to drop the
        // conversation before it notifies listeners.
        List<String> expected = Arrays.asList("added:u1", "accepted:u2", "declined:u3", "invited:u4/我是小明妈妈", "deleted:u-gone");
        assertEquals(expected, one.calls);
        assertEquals(expected, two.calls);
    }

    @Test
    public void contactsAreKeptAndAnErrorThrows() throws Exception {
        ContactManager manager = new ContactManager(EMClient.getInstance(), new EMAContactManager(null));
        manager.setContactStatus("u1", true);
        assertEquals(Arrays.asList("u1"), manager.getContacts());
        try {
            // An empty name must throw; reaching fail means it did not.
            manager.setContactStatus("", true);
            fail("an empty contact is an error");
        } catch (HyphenateException expected) {
        }
    }
}
