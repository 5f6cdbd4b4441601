// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat.adapter;

import java.util.UUID;

/**
 * Stand-in for the chat SDK's connection-side chat settings, which app.contact.ChatSettings reads
 * and writes once it is connected. The values live on this device; the connection id and token
 * are made here, as there is no chat server.
 */
public class EMAChatConfig {

    /** The deprecated connection state that ChatSettings still holds a field for. */
    public enum LegacyState {
    }

    private final String connectionId = UUID.randomUUID().toString();
    private String token;
    private boolean soundEnabled = true;
    private boolean typingEnabled = true;
    private boolean encrypted;

    public boolean isDefaultEnabled() {
        return true;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setTypingEnabled(boolean enabled) {
        typingEnabled = enabled;
    }

    public boolean isTypingEnabled() {
        return typingEnabled;
    }

    public void setEncrypted(boolean enabled) {
        encrypted = enabled;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getConnectionId() {
        return connectionId;
    }

    /** The token of this connection, made on first request when create is true. */
    public synchronized String getConnectionToken(boolean create) {
        if (token == null && create) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public String getDraft() {
        return "";
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isPinned() {
        return false;
    }

    public String getStatus() {
        return "";
    }

    public boolean isStarred() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isVibrationEnabled() {
        return true;
    }

    public boolean isAutoDownload() {
        return true;
    }

    public boolean isAutoPlay() {
        return true;
    }

    public boolean isShowPreview() {
        return true;
    }
}
