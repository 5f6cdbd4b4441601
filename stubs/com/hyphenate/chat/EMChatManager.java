// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the chat SDK's chat manager: the conversations of this device, by user or group id.
 */
public class EMChatManager {

    public final Map<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();

    /** The conversation with this id, or null when there is none yet. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return conversations.get(id);
    }

    /** With no chat server, a sent message is kept in its conversation on this device. */
    public void sendMessage(EMMessage message) {
        saveMessage(message);
    }

    /** Takes a sent message back: it leaves its conversation on this device. */
    public void recallMessage(EMMessage message) {
        EMConversation conversation = conversations.get(message.to);
        if (conversation != null) {
            conversation.remove(message);
        }
    }

    /** Keeps a message in its conversation on this device without sending it. */
    public synchronized void saveMessage(EMMessage message) {
        EMConversation conversation = conversations.get(message.to);
        if (conversation == null) {
            conversation = new EMConversation(message.to, message.chatType);
            conversations.put(message.to, conversation);
        }
        conversation.append(message);
    }
}
