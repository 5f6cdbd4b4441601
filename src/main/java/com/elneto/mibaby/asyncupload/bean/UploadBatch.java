/*
 * A serializable record of one queued upload job. It carries the post's content (text, images,
 * audio, video and many category-specific form values) together with progress counters and state
 * codes. The counting methods and the accessors for needUpload, needUploadImgs, postState and
 * upLoadState lock on the instance, so one thread can count finished items while another checks
 * progress. A caller sets needUpload to the number of expected items, each finished item calls
 * changeUploadedNum, and done turns true once the two counts meet. Three constructors cover a
 * general batch, an album-making batch, and an empty batch filled through setters.
 */
package com.elneto.mibaby.asyncupload.bean;

import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.VideoInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadBatch implements Serializable{
	
	/**
	 * Codes for upLoadState. Nothing in this class moves between them; callers set them through
	 * setUpLoadState, and a new batch starts at 0, which is UPLOAD_STATE_WAIT.
	 */
	public final static int UPLOAD_STATE_WAIT = 0;
	public final static int UPLOAD_STATE_UPLOADING = 1;
	public final static int UPLOAD_STATE_PAUSE = 2;
	public final static int UPLOAD_STATE_FINISH = 3;

	/**
	 * Codes for postType. The first constructor and setPostType store postType as given, without
	 * checking it against these values.
	 */
	public final static int UPLOAD_EDIT = 2;
	public final static int UPLOAD_POST = 1;

	/**
	 * Codes for postState. A new batch starts at 0, which is UPLOAD_POST_STATE_NOTREADY, until
	 * setPostState changes it.
	 */
	public final static int UPLOAD_POST_STATE_READY = 1;
	public final static int UPLOAD_POST_STATE_NOTREADY = 0;

	/**
	 * Codes for isShow. The album constructor sets UPLOAD_NOTSHOW, and other batches also default
	 * to 0 unless setIsShow is called.
	 */
	public final static int UPLOAD_NOTSHOW = 0;
	public final static int UPLOAD_SHOW = 1;
	
	/**
	 * Codes for type. MAKE_ALBUM (9) is assigned by the album constructor; the other codes only
	 * arrive through the general constructor or setType.
	 */
	public final static int ALBUM = 1;
	public final static int GROWTH = 2;
	public final static int NOTICE = 3;
	public final static int COOK = 4;
	public final static int COURSE = 5;
	public final static int CIRCLE = 6;
	public final static int ONEKEYHELP = 7;
	public final static int DYNAMIC = 8;
	
	public final static int MAKE_ALBUM = 9;

	/**
	 * UPLOAD_IMAGE and UPLOAD_VIDEO follow the same "0" image / "1" video convention noted on
	 * isVideo.
	 */
	public final static String IMAGE = "image";
	public final static String OTHERS = "others";
	public final static String UPLOAD_IMAGE = "0";
	public final static String UPLOAD_VIDEO = "1";
	
	public String id;
	public int type;
	/**
	 * Total number of items expected; done compares uploadedNum against it. With needUpload 3,
	 * done stays false after two changeUploadedNum calls and becomes true on the third. If it is
	 * never set it stays 0, so a fresh batch with uploadedNum 0 already reports done.
	 */
	public int needUpload;
	public int uploadedNum;
	/**
	 * Unlike the other lists this one starts null, so readers must allow for null until
	 * setNeedUploadImgs runs.
	 */
	public ArrayList<ImageInfo> needUploadImgs;
	/**
	 * Holds ImageInfo elements, not VideoInfo, even though it is the video list.
	 */
	public ArrayList<ImageInfo> needUploadVideos = new ArrayList<>();
	public int postState;
	public int upLoadState;

	public String entityId;
	public String time;
	public String user;
	public String classId;
	public int postType;
	public String taskId;
	public int noticeType;
	
	public boolean chooseState = false;//编辑发布状态，默认为false
	public ArrayList<AudioInfo> audioInfos = new ArrayList<>();
	public VideoInfo videoInfo;
	public String isVideo; //1代表为视频，0为图片
	public String publicTime;
	public int isShow; //是否显示 0不显示
	
	public String mTime;

	public String content;
	public ArrayList<ImageInfo> images = new ArrayList<>();
	
	public String title;
	public String eatType;
	public String alarmTime;
	public String weight;
	public String height;
	public String position;
	public String isOpen;
	public String contact_1;
	public String contact_phone_1;
	public String contact_2;
	public String contact_phone_2;
	public int replyType;
	public String childrenIds;

	public String elementType;
	public String elementId;
	public String child_id;
	public String child_name;
	public String lost_time;
	public String use_portrait;
	
	public int page; // 页码
	
	/**
	 * General constructor. Fields not passed here keep their Java defaults or initializers, so
	 * isShow and both state fields start at 0 and needUploadImgs, content and videoInfo start
	 * null.
	 */
	public UploadBatch(String id, int type, String entityId, String time,
			String user, String classId, int postType, String taskId) {
		super();
		this.id = id;
		this.type = type;
		this.entityId = entityId;
		this.time = time;
		this.user = user;
		this.classId = classId;
		this.postType = postType;
		this.taskId = taskId;
		uploadedNum = 0;
	}
	/**
	 * Synchronized because ++ is a read-modify-write; two uploads finishing at once could
	 * otherwise lose one increment, and done would never see the counts match.
	 */
	public synchronized void changeUploadedNum() {
		uploadedNum ++;
	}
	/**
	 * Uses equality, not >=. If changeUploadedNum is called more times than needUpload, e.g. 4
	 * calls with needUpload 3, done returns false again.
	 */
	public synchronized boolean done() {
		return getUploadedNum() == getNeedUpload();
	}

	public String getAlarmTime() {
		return alarmTime;
	}
	public ArrayList<AudioInfo> getAudioInfos() {
		return audioInfos;
	}
	public String getChild_id() {
		return child_id;
	}
	public String getChild_name() {
		return child_name;
	}
	public String getChildrenIds() {
		return childrenIds;
	}
	public boolean getChooseState() {
		return chooseState;
	}
	public String getClassId() {
		return classId;
	}
	public String getContact_1() {
		return contact_1;
	}
	public String getContact_2() {
		return contact_2;
	}
	public String getContact_phone_1() {
		return contact_phone_1;
	}
	public String getContact_phone_2() {
		return contact_phone_2;
	}
	public String getContent() {
		return content;
	}
	public String getEatType() {
		return eatType;
	}
	public String getElementId() {
		return elementId;
	}
	public String getElementType() {
		return elementType;
	}

	public String getEntityId() {
		return entityId;
	}
	public String getHeight() {
		return height;
	}
	public String getId() {
		return id;
	}
	public ArrayList<ImageInfo> getImages() {
		return images;
	}
	public String getIsOpen() {
		return isOpen;
	}
	public int getIsShow() {
		return isShow;
	}
	public String getIsVideo() {
		return isVideo;
	}
	public String getLost_time() {
		return lost_time;
	}
	public synchronized int getNeedUpload() {
		return needUpload;
	}
	/**
	 * Returns the stored list itself, so the lock covers only reading the reference, not what the
	 * caller does with the list afterward.
	 */
	public synchronized ArrayList<ImageInfo> getNeedUploadImgs() {
		return needUploadImgs;
	}
	public ArrayList<ImageInfo> getNeedUploadVideos() {
		return needUploadVideos;
	}
	public int getNoticeType() {
		return noticeType;
	}
	public int getPage() {
		return page;
	}
	public String getPosition() {
		return position;
	}
	public synchronized int getPostState() {
		return postState;
	}
	public int getPostType() {
		return postType;
	}
	public String getPublicTime() {
		return publicTime;
	}
	public int getReplyType() {
		return replyType;
	}
	public String getTaskId() {
		return taskId;
	}
	public String getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public int getType() {
		return type;
	}
	public synchronized int getUpLoadState() {
		return upLoadState;
	}
	/**
	 * Not synchronized on its own, but done calls it while already holding the instance lock.
	 */
	public int getUploadedNum() {
		return uploadedNum;
	}
	public String getUse_portrait() {
		return use_portrait;
	}
	public String getUser() {
		return user;
	}
	public VideoInfo getVideoInfo() {
		return videoInfo;
	}
	public String getWeight() {
		return weight;
	}
	public String getmTime() {
		return mTime;
	}
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}
	public void setAudioInfos(ArrayList<AudioInfo> audioInfos) {
		this.audioInfos = audioInfos;
	}
	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}
	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}
	public void setChildrenIds(String childrenIds) {
		this.childrenIds = childrenIds;
	}
	public void setChooseState(boolean chooseState) {
		this.chooseState = chooseState;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public void setContact_1(String contact_1) {
		this.contact_1 = contact_1;
	}
	public void setContact_2(String contact_2) {
		this.contact_2 = contact_2;
	}
	public void setContact_phone_1(String contact_phone_1) {
		this.contact_phone_1 = contact_phone_1;
	}
	public void setContact_phone_2(String contact_phone_2) {
		this.contact_phone_2 = contact_phone_2;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setEatType(String eatType) {
		this.eatType = eatType;
	}
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	public void setElementType(String elementType) {
		this.elementType = elementType;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImages(ArrayList<ImageInfo> images) {
		this.images = images;
	}
	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}
	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
	public void setIsVideo(String isVideo) {
		this.isVideo = isVideo;
	}
	public void setLost_time(String lost_time) {
		this.lost_time = lost_time;
	}
	/**
	 * Should be set before items start completing, since done compares the running count against
	 * whatever value is here at that moment.
	 */
	public synchronized void setNeedUpload(int needUpload) {
		this.needUpload = needUpload;
	}
	public synchronized void setNeedUploadImgs(
			ArrayList<ImageInfo> needUploadImgs) {
		this.needUploadImgs = needUploadImgs;
	}
	public void setNeedUploadVideos(ArrayList<ImageInfo> needUploadVideos) {
		this.needUploadVideos = needUploadVideos;
	}
	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public synchronized void setPostState(int postState) {
		this.postState = postState;
	}
	public void setPostType(int postType) {
		this.postType = postType;
	}
	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}
	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Only stores the code. No check ties it to the UPLOAD_STATE_* values or to the upload
	 * counters.
	 */
	public synchronized void setUpLoadState(int upLoadState) {
		this.upLoadState = upLoadState;
	}
	public void setUse_portrait(String use_portrait) {
		this.use_portrait = use_portrait;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
	/**
	 * Album-making constructor. It fixes type to MAKE_ALBUM and isShow to UPLOAD_NOTSHOW and
	 * stores the given page. time, classId and postType stay null or 0, and uploadedNum starts at
	 * 0 by default.
	 */
	public UploadBatch(String id, String entityId, String elementType,
			String user, String taskId, String content, String elementId, int page) {
		super();
		this.id = id;
		this.type = MAKE_ALBUM;
		this.isShow = UPLOAD_NOTSHOW;
		this.entityId = entityId;
		this.elementType = elementType;
		this.user = user;
		this.taskId = taskId;
		this.content = content;
		this.elementId = elementId;
		this.page = page;
	}
	/**
	 * Leaves every field at its default or initializer; callers fill the batch through the
	 * setters.
	 */
	public UploadBatch() {
		super();
	}
	
	

}
