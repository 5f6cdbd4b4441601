// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's conversation: the messages kept on this device for one user or group.
 */
public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat
    }

    final String id;
    final EMConversationType type;
    final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public synchronized void clearAllMessages() {
        messages.clear();
    }

    /** Puts the message after every message of its time or earlier. */
    synchronized void append(EMMessage message) {
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).msgTime > message.msgTime) {
            i--;
        }
        messages.add(i, message);
    }

    synchronized void remove(EMMessage message) {
        messages.remove(message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }
}
