/*
 * Holds one alarm record as public fields with matching getters and setters, and no logic of its
 * own. The no-argument constructor leaves every field null. The one-argument constructor sets only
 * the id, and the five-argument one fills all fields in declaration order. time is kept as a plain
 * string and is not parsed here.
 */
package com.elneto.mibaby.classcircle.notice.bean;

public class Alarm {

    public Long id;

	public String time;
	
	public String noticeId;
	
	public String noticeTitle;
	
	public Boolean needAlarm;
	
	public Alarm() {
	}
	
	public Long getId() {
		return id;
	}

	public Boolean getNeedAlarm() {
		return needAlarm;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public String getTime() {
		return time;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setNeedAlarm(Boolean needAlarm) {
		this.needAlarm = needAlarm;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Alarm(Long id) {
		this.id = id;
	}

	public Alarm(Long id, String time, String noticeId, String noticeTitle,
			Boolean needAlarm) {
		this.id = id;
		this.time = time;
		this.noticeId = noticeId;
		this.noticeTitle = noticeTitle;
		this.needAlarm = needAlarm;
	}
}
