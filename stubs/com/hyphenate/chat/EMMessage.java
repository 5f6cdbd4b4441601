// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat;

/**
 * Stand-in for the chat SDK's message: a text sent from this device to a user or group.
 */
public class EMMessage {

    final String to;
    final EMConversation.EMConversationType chatType;
    final String text;

    EMMessage(String to, EMConversation.EMConversationType chatType, String text) {
        this.to = to;
        this.chatType = chatType;
        this.text = text;
    }

    public static EMMessage createTxtSendMessage(String content, String to, EMConversation.EMConversationType chatType) {
        return new EMMessage(to, chatType, content);
    }

    @Override
    public String toString() {
        return text;
    }
}
