/*
 * Holds a chat contact's type, gender and portrait URL, and classifies the contact as teacher or
 * family by its type string.
 */
package com.elneto.mibaby.chat.bean;

import com.elneto.mibaby.common.bean.UserInfo;

/**
 * A chat contact: user type, gender (0 male, 1 female) and portrait. Types count as for UserInfo.
 */
public class FriendInfo {

	public String utype;
	public int gender;
	public String portraitUrl;

	public int getGender() {
		return gender;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	/**
	 * Both the teacher and the school-manager type strings count as teacher.
	 */
	public boolean isTeacher() {
		return UserInfo.USER_TYPE_TEACHER.equals(utype) || UserInfo.USER_TYPE_SCHOOL_MANAGER_STRING.equals(utype);
	}

	public boolean isFamily() {
		// A missing type, or any single digit from 0 to 7, counts as family. "10" does not match.
		return utype == null || utype.matches("[0-7]");
	}
}
