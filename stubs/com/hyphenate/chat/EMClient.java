// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate (Easemob) chat SDK's client. There is no chat server here: the client
 * holds this device's conversations and groups in memory, so the chat screens run.
 */
public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /** Ends this device's chat session: its conversations are dropped. */
    public void logout() {
        chatManager.conversations.clear();
    }
}
