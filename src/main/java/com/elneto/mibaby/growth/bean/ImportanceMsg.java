/*
 * Holds one important message, filled by ImportanceInfo.parse from the keys msg_id, user_id,
 * send_name, content, msg_type, public_time, child_id, name and child_portrait. Fields whose keys
 * are absent stay null or 0. ImpMsgActivity reads content, publicTime and childId.
 */
package com.elneto.mibaby.growth.bean;

import java.util.Date;

public class ImportanceMsg {

	public String msgId;
	
	public String userId;
	
	public String sendName;
	
	public String content;
	
	public int msgType;
	
	/**
	 * Built from a Unix time in seconds, so it has no millisecond part.
	 */
	public Date publicTime;
	
	public String childId;
	
	/**
	 * Filled from the JSON key "name".
	 */
	public String childName;
	
	public String childPortrait;

	public String getChildId() {
		return childId;
	}

	public String getChildName() {
		return childName;
	}

	public String getChildPortrait() {
		return childPortrait;
	}

	public String getContent() {
		return content;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public Date getPublicTime() {
		return publicTime;
	}

	public String getSendName() {
		return sendName;
	}

	public String getUserId() {
		return userId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public void setChildPortrait(String childPortrait) {
		this.childPortrait = childPortrait;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setPublicTime(Date publicTime) {
		this.publicTime = publicTime;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
