/*
 * Keeps a process-wide cache of chat users keyed by id. Contact lists such as ClassUsersActivity
 * fill it, and the chat screen reads it to name the peer. The map is synchronized, so different
 * threads can write and read it. clearAll empties it.
 */
package com.elneto.mibaby.chat;

import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天用户缓存：按用户id记下名字和头像，聊天页用它显示对方
 */
public class MiUserProvider {

	private static final MiUserProvider INSTANCE = new MiUserProvider();

	private final Map<String, UserInfo> users = Collections.synchronizedMap(new HashMap<String, UserInfo>());

	public static MiUserProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Always builds a new UserInfo, which replaces any earlier entry with the same id. A null
	 * avatarUrl is stored as is.
	 */
	public void setUser(String id, String name, String avatarUrl) {
		UserInfo user = new UserInfo();
		user.setId(id);
		user.setName(name);
		ImageInfo portrait = new ImageInfo();
		portrait.setUrl(avatarUrl);
		user.setPortrait(portrait);
		users.put(id, user);
	}

	/** The user cached under this id, or null. */
	public UserInfo getUser(String id) {
		return users.get(id);
	}

	public void clearAll() {
		users.clear();
	}
}
