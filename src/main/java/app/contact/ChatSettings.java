/*
 * Holds one chat's settings, either in its own public fields or, once an EMAChatConfig is attached
 * with setConnection, in that config. Most boolean accessors, plus getDraft and getStatus, read
 * the connection when one is attached and the local field otherwise. Others, such as isMuted,
 * isMentionOnly, getPriority and getNickname, always return the local field. getConnectionId and
 * getConnectionToken need a connection to be set first.
 */
package app.contact;

import app.push.PushConfig;
import com.hyphenate.chat.adapter.EMAChatConfig;

public class ChatSettings {
	public boolean isDefaultEnabled() {
		// With a connection attached its value wins; the local field is only the fallback used
		// before setConnection or after it is set back to null.
		return connection == null ? defaultEnabled : connection.isDefaultEnabled();
	}

	public boolean isMentionOnly() {
		return mentionOnly;
	}

	/**
	 * Writes only one side: with a connection attached the local soundEnabled keeps its old value,
	 * and that value shows again if the connection is later cleared.
	 */
	public void setSoundEnabled(boolean enabled) {
		if (connection == null) {
			soundEnabled = enabled;
		} else {
			connection.setSoundEnabled(enabled);
		}
	}

	/**
	 * Accepts null, which sends every delegating accessor back to the local fields.
	 */
	public void setConnection(EMAChatConfig connection) {
		this.connection = connection;
	}

	public void setTypingEnabled(boolean typingEnabled) {
		// The local field is set even with a connection attached, so it already holds the latest
		// value if the connection is later detached.
		this.typingEnabled = typingEnabled;
		if (connection == null) return;
		connection.setTypingEnabled(typingEnabled);
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
		if (connection == null) return;
		connection.setEncrypted(encrypted);
	}

	public boolean isSoundEnabled() {
		return connection == null ? soundEnabled : connection.isSoundEnabled();
	}

	/**
	 * There is no null check, so calling this before setConnection throws NullPointerException.
	 */
	public String getConnectionId() {
		return connection.getConnectionId();
	}
	/**
	 * The create flag is passed to the connection unchanged; this also needs a connection to be
	 * attached.
	 */
	public String getConnectionToken(boolean create) {
		return connection.getConnectionToken(create);
	}


	public String getDraft() {
		return connection == null ? draft : connection.getDraft();
	}

	/**
	 * Reads only the local field, whether or not a connection is attached.
	 */
	public boolean isMuted() {
		return muted;
	}

	public boolean isReadOnly() {
		return connection == null ? readOnly : connection.isReadOnly();
	}

	public boolean isPinned() {
		return connection == null ? pinned : connection.isPinned();
	}

	public String getStatus() {
		return connection != null ? connection.getStatus() : statusText;
	}

	public boolean isRoaming() {
		return roaming;
	}

	@Deprecated
	public String getLegacyKey() {
		return legacyKey;
	}

	public int getPriority() {
		return priority;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public String getRemark() {
		return remark;
	}

	@Deprecated
	public EMAChatConfig.LegacyState getLegacyState() {
		return legacyState;
	}

	public PushConfig getPushConfig() {
		return pushConfig;
	}

	public boolean isTypingEnabled() {
		return connection == null ? typingEnabled : connection.isTypingEnabled();
	}

	public boolean isEncrypted() {
		return connection == null ? encrypted : connection.isEncrypted();
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public boolean isStarred() {
		return connection == null ? starred : connection.isStarred();
	}

	public boolean isHidden() {
		return connection != null ? connection.isHidden() : hidden;
	}

	public boolean isVibrationEnabled() {
		return connection == null ? vibrationEnabled : connection.isVibrationEnabled();
	}

	public boolean isAutoDownload() {
		return connection == null ? autoDownload : connection.isAutoDownload();
	}

	public boolean isAutoPlay() {
		return connection == null ? autoPlay : connection.isAutoPlay();
	}

	public boolean isShowPreview() {
		return connection == null ? showPreview : connection.isShowPreview();
	}

	public boolean isIgnored() {
		return ignored;
	}

	/**
	 * These local fallbacks keep their initial values until they are assigned or a connection
	 * takes over their reads.
	 */
	public boolean soundEnabled = true;
	public boolean vibrationEnabled = true;
	public boolean typingEnabled = true;
	public boolean encrypted = false;
	public boolean showPreview = true;
	public boolean autoDownload = true;
	public boolean autoPlay = true;

	public String draft = "";
	/**
	 * Null by default, so a new instance answers every accessor from its local fields.
	 */
	public EMAChatConfig connection = null;
	public boolean muted = true;
	public String nickname;
	public String avatarUrl;
	public String legacyKey = null;
	public int unreadCount;
	public PushConfig pushConfig;
	public EMAChatConfig.LegacyState legacyState = null;

	public boolean roaming = true;
	public String statusText ="";
	public boolean defaultEnabled = true;
	public boolean hidden = false;
	public boolean readOnly = true;
	public boolean pinned = true;

	public String remark;
	public boolean starred = false;
	/**
	 * Starts at -1 and nothing in this class changes it; it changes only through the public field.
	 */
	public int priority = -1;
	public boolean ignored = true;

	public boolean mentionOnly = true;
}
