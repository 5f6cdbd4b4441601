/*
 * Holds one feedback entry in memory: the message text, a contact detail and a list of attached
 * images that starts out empty, not null.
 */
package com.elneto.mibaby.me.bean;

import com.elneto.mibaby.common.bean.ImageInfo;

import java.util.ArrayList;

public class FeedBack {
	public String content;
	public String contact;
	public ArrayList<ImageInfo> mImgs = new ArrayList<ImageInfo>();

	public String getContact() {
		return contact;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<ImageInfo> getImgs() {

		return mImgs;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Replaces the list reference instead of copying it, so edits through either reference reach
	 * the same list, and passing null makes getImgs return null.
	 */
	public void setImgs(ArrayList<ImageInfo> mMsgs) {
		this.mImgs = mMsgs;
	}

}
