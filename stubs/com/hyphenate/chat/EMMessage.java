// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chat SDK's message: a text sent from this device to a user or group, with
 * attributes the app sets on it.
 */
public class EMMessage {

    /** Whether this device sent the message or received it. */
    public enum Direct { SEND, RECEIVE }

    final String to;
    final EMConversation.EMConversationType chatType;
    final String text;
    private final Map<String, Boolean> attributes = new HashMap<String, Boolean>();
    long msgTime;
    private static long lastTime;

    EMMessage(String to, EMConversation.EMConversationType chatType, String text) {
        this.to = to;
        this.chatType = chatType;
        this.text = text;
        synchronized (EMMessage.class) {
            // each message of this device gets a time of its own, so a conversation keeps their order
            msgTime = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        }
    }

    /**
     * In this stub the chat type is a third argument. The SDK's createTxtSendMessage takes only
     * the text and the recipient, and the chat type is set afterwards with setChatType.
     */
    public static EMMessage createTxtSendMessage(String content, String to, EMConversation.EMConversationType chatType) {
        return new EMMessage(to, chatType, content);
    }

    /** Every message of the stand-in was sent from this device. */
    public Direct direct() {
        return Direct.SEND;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Boolean value = attributes.get(name);
        return value == null ? defaultValue : value;
    }

    @Override
    public String toString() {
        return text;
    }
}
