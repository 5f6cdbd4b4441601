/*
 * Holds one growth-record post with its images, audio, video, likes, replies and tagged children,
 * and the replies to it. The static parse methods build it from server JSON: they read each
 * optional key into a public field and append to list fields that start out empty. writeToParcel
 * and the Parcel constructor write and read the same fields in one fixed order, and the nested
 * GrowComment follows the same pattern for its own fields. Many fields have both a plain and an
 * m-prefixed getter or setter, and both forms reach the same field.
 */
package com.elneto.mibaby.growth.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.common.bean.VideoInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长记录信息
 * 
 * 
 */
public class GrowDetail implements Serializable, Parcelable {

	/**
	 * Filled from "growth_id" by parse; getId, getmId, setId and setmId all read or write this one
	 * field.
	 */
	public String mId;// 后台id
	public String mBabyid;// 宝贝id
	public String mSender;// 发表人id
	public String target;// 标记人姓名
	public String location;// 地理位置
	/**
	 * parse sets this from the "time" key, given in seconds, so it never carries a fraction of a
	 * second; the parcel writes -1 when it is null.
	 */
	public Date mTime;// 发表时间
	public String mNote;// 文字
	/**
	 * Starts empty and parse appends to it; setImgs and setmImgs replace the whole list reference.
	 */
	public ArrayList<ImageInfo> mImgs = new ArrayList<ImageInfo>();// 图片

	public ArrayList<AudioInfo> mAudios = new ArrayList<AudioInfo>();// 语音
	public ArrayList<VideoInfo> mVideos = new ArrayList<VideoInfo>();// 视频
	/**
	 * weight, height, publicTime, position and childName default to empty strings, so a post
	 * without those keys yields "" rather than null.
	 */
	public String weight = "";// 体重
	public String height = "";// 身高
	public String publicTime = "";// 发表时间
	public String position = "";// 发表位置
	public String childName = "";// 孩子名称
	/**
	 * Filled from "count_like"; addLike increments it, and setLike, setLikeCount and setmLikeCount
	 * each overwrite it.
	 */
	public int mLikeCount;// 赞的数量
	/**
	 * Filled from "count_vistor", the same key that also fills countVistor, so after parse both
	 * hold the same number.
	 */
	public int mVisitCount;// 浏览量
	public int mReplyCount;// 回复量
	public String mSenderName;//发表人名字
	public String mRelationName;//关系名字
	/**
	 * Kept as the raw string from "is_zan"; nothing here turns it into a boolean.
	 */
	public String mIsZan ;//是否赞过
	/**
	 * Starts as "" and parse never sets it, so only setmVideoUrl or unparceling changes it.
	 */
	public String mVideoUrl ="";//视屏地址
	public String mRelation;//和这个孩子的关系
	public VideoInfo videoInfo;//视频对象
	public ArrayList<LikeInfo> mLikeName = new ArrayList<LikeInfo>();//赞过的人
	public ArrayList<GrowComment> comments = new ArrayList<GrowComment>();//评论的数据
	public List<ChildInfo> mChildren = new ArrayList<ChildInfo>(); //孩子信息
	/**
	 * Read from "is_video"; parse stores 0 when that value cannot be read as an int.
	 */
	public int isVideo;
	/**
	 * Taken from the first "video" element: "oss_url" first, replaced by "sequel_url" when that is
	 * present and non-empty.
	 */
	public String videoPath;
	public String videoImg;
	public String qupaiVideoPath;
	public String qupaiVideoImage;
	/**
	 * send, flower, isTeacher and action are copied as ints from the keys "send", "flower",
	 * "teacher" and "action".
	 */
	public int send;//是否用APP发表
	public int  flower;//是否收藏
	public int isTeacher;//是否老师
	public int action;//点赞数据
	public int senderGender;//发送人的性别
	public int countVistor;//浏览次数
	public ImageInfo mSenderPortrait;//发送者头像信息
	/**
	 * True only when "is_open" reads as the string "1"; any other value, or a missing key, leaves
	 * it false.
	 */
	public boolean mIsPublic ;
	
	
	/**
	 * Used by parse; the list fields start empty and the string fields keep their declared
	 * defaults.
	 */
	public GrowDetail() {

	}

	/**
	 * Sets only id, time and text; all other fields keep their defaults.
	 */
	public GrowDetail(String id, Date time, String note) {
		mId = id;
		mTime = time;
		mNote = note;
	}

	/**
	 * 给点赞数加1
	 */
	public void addLike() {
		// Changes only the counter and adds no name to mLikeName, so getLikeFormatString does not
		// change.
		mLikeCount++;
	}

	/**
	 * 添加一个赞
	 * 
	 * @param name
	 */
	public void addLikeName(LikeInfo name) {
		// Appends without checking for a duplicate and leaves mLikeCount unchanged.
		mLikeName.add(name);
	}

	/**
	 * 检查本地图片有没有上传过
	 * 
	 * @param localPath
	 *            本地路径
	 * @return
	 */
	public boolean existImage(String localPath) {
		// Linear scan that compares case-insensitively. Each image must have a non-null
		// mLocalPath, because the comparison is called on it. A null localPath never matches.
		for (int i = 0; i < mImgs.size(); i++) {
			if (mImgs.get(i).mLocalPath.equalsIgnoreCase((localPath))) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Plain getters from here on return their fields as they are; list getters hand back the live
	 * list, so changes made through them change this object.
	 */
	public int getAction() {
		return action;
	}

	public ArrayList<AudioInfo> getAudios() {
		return mAudios;
	}

	public String getChildName() {
		return childName;
	}

	public List<ChildInfo> getChildren() {
		return mChildren;
	}

	public ArrayList<GrowComment> getComments() {
		return comments;
	}

	public int getCountVistor() {
		return countVistor;
	}

	public int getFlower() {
		return flower;
	}

	public String getHeight() {
		return height;
	}

	/**
	 * 主键
	 * 
	 * @return
	 */
	public String getId() {
		return mId;
	}

	public ArrayList<ImageInfo> getImgs() {
		return mImgs;
	}

	public int getIsTeacher() {
		return isTeacher;
	}

	public int getIsVideo() {
		return isVideo;
	}

	public int getLikeCount() {
		return mLikeCount;
	}

	/**
	 * 得到点赞的格式化的字符串
	 * @return String
	 */
	public String getLikeFormatString(){
		// Joins names in list order with commas and no spaces. For example, likes named A, B and C
		// give "A,B,C", and an empty list gives "".
		String result = "";
		for (int i = 0; i < mLikeName.size(); i++) {
			if (i == 0) {
				result = mLikeName.get(i).getName();
			} else {
				result += ",";
				result += mLikeName.get(i).getName();
			}

		}
		return result;
	}
	
	public ArrayList<LikeInfo> getLikeName() {
		return mLikeName;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * 获取文本
	 * 
	 * @return
	 */
	public String getNote() {
		return mNote;
	}

	public String getPosition() {
		return position;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public String getQupaiVideoImage() {
		return qupaiVideoImage;
	}

	public String getQupaiVideoPath() {
		return qupaiVideoPath;
	}

	
	public String getRelation() {
		return mRelation;
	}

	public String getRelationName() {
		return mRelationName;
	}

	
	/**
	 * 获取评论量
	 * 
	 * @return
	 */
	public int getReplyCount() {
		return mReplyCount;
	}

	public int getSend() {
		return send;
	}

	/**
	 * 发送人
	 * 
	 * @return
	 */
	public String getSender() {
		return mSender;
	}

	
	public int getSenderGender() {
		return senderGender;
	}

	/**
	 * 获取发送人的昵称
	 * 
	 * @return
	 */
	public String getSenderName() {
		return mSenderName;
	}

	/**
	 * 返回发表人的头像
	 * 
	 * @return
	 */
	public ImageInfo getSenderPortrait() {
		return mSenderPortrait;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * 时间
	 * 
	 * @return
	 */
	public Date getTime() {
		return mTime;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public int getVisitCount() {
		return mVisitCount;
	}

	public String getWeight() {
		return weight;
	}

	/**
	 * The m-prefixed getters below return the same fields as the plain-named ones above, so either
	 * name can be used.
	 */
	public ArrayList<AudioInfo> getmAudios() {
		return mAudios;
	}

	public String getmBabyid() {
		return mBabyid;
	}

	public List<ChildInfo> getmChildren() {
		return mChildren;
	}

	public String getmId() {
		return mId;
	}

	public ArrayList<ImageInfo> getmImgs() {
		return mImgs;
	}

	public String getmIsZan() {
		return mIsZan;
	}

	public int getmLikeCount() {
		return mLikeCount;
	}

	public ArrayList<LikeInfo> getmLikeName() {
		return mLikeName;
	}

	public String getmNote() {
		return mNote;
	}

	public String getmRelation() {
		return mRelation;
	}

	public String getmRelationName() {
		return mRelationName;
	}

	public int getmReplyCount() {
		return mReplyCount;
	}

	public String getmSender() {
		return mSender;
	}

	public String getmSenderName() {
		return mSenderName;
	}

	public ImageInfo getmSenderPortrait() {
		return mSenderPortrait;
	}

	public Date getmTime() {
		return mTime;
	}

	public String getmVideoUrl() {
		return mVideoUrl;
	}

	public ArrayList<VideoInfo> getmVideos() {
		return mVideos;
	}

	public int getmVisitCount() {
		return mVisitCount;
	}
	/**
	 *  判断是否有孩子
	 * @return
	 */
	public boolean hasChild(){
		// True when at least one child is present; after parse the list is whatever
		// ChildInfo.parse returned for "child".
		return mChildren.size()>0;
	}

	/**
	 * 是否公开
	 * @return
	 */
	public boolean isPublic() {
		// isPublic and ismIsPublic both return the same flag.
		return mIsPublic;
	}

	public boolean ismIsPublic() {
		return mIsPublic;
	}

	public void setAction(int action) {
		this.action = action;
	}

	
	public void setChildName(String childName) {
		this.childName = childName;
	}

	/**
	 * Replaces the list reference; parse itself clears and refills the existing list instead.
	 */
	public void setComments(ArrayList<GrowComment> comments) {
		this.comments = comments;
	}
	
	public void setCountVistor(int countVistor) {
		this.countVistor = countVistor;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setImgs(ArrayList<ImageInfo> imgs) {
		mImgs = imgs;
	}

	public void setIsTeacher(int isTeacher) {
		this.isTeacher = isTeacher;
	}

	public void setIsVideo(int isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * Same effect as setLikeCount and setmLikeCount.
	 */
	public void setLike(int like) {
		mLikeCount = like;
	}

	public void setLikeCount(int likeCount) {
		this.mLikeCount = likeCount;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNote(String note) {
		mNote = note;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * 设置是否公开
	 * @param isPublic
	 */
	public void setPublic(boolean isPublic) {
		// Same field as setmIsPublic writes.
		this.mIsPublic = isPublic;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public void setQupaiVideoImage(String qupaiVideoImage) {
		this.qupaiVideoImage = qupaiVideoImage;
	}

	public void setQupaiVideoPath(String qupaiVideoPath) {
		this.qupaiVideoPath = qupaiVideoPath;
	}

	
	public void setReplyCount(int reply) {
		mReplyCount = reply;
	};

	public void setSend(int send) {
		this.send = send;
	}

	
	public void setSender(String sender) {
		mSender = sender;
	}

	
	public void setSenderGender(int senderGender) {
		this.senderGender = senderGender;
	}

	


	public void setTarget(String target) {
		this.target = target;
	}

	public void setTime(Date time) {
		mTime = time;
	}

	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public void setVisitCount(int visit) {
		mVisitCount = visit;
	};

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setmAudios(ArrayList<AudioInfo> mAudios) {
		this.mAudios = mAudios;
	}

	public void setmBabyid(String mBabyid) {
		this.mBabyid = mBabyid;
	}

	public void setmChildren(List<ChildInfo> mChildren) {
		this.mChildren = mChildren;
	}
	
	public void setmId(String mId) {
		this.mId = mId;
	}

	public void setmImgs(ArrayList<ImageInfo> mImgs) {
		this.mImgs = mImgs;
	}

	public void setmIsPublic(boolean mIsPublic) {
		this.mIsPublic = mIsPublic;
	}

	public void setmIsZan(String mIsZan) {
		this.mIsZan = mIsZan;
	}

	public void setmLikeCount(int mLike) {
		this.mLikeCount = mLike;
	}

	public void setmLikeName(ArrayList<LikeInfo> mLikeName) {
		this.mLikeName = mLikeName;
	}

	public void setmNote(String mNote) {
		this.mNote = mNote;
	}

	public void setmRelation(String mRelation) {
		this.mRelation = mRelation;
	}

	public void setmRelationName(String mRelationName) {
		this.mRelationName = mRelationName;
	}

	
	public void setmReplyCount(int mReply) {
		this.mReplyCount = mReply;
	}

	public void setmSender(String mSender) {
		this.mSender = mSender;
	}

	public void setmSenderName(String mSenderName) {
		this.mSenderName = mSenderName;
	}

	public void setmSenderPortrait(ImageInfo mSenderPortrait) {
		this.mSenderPortrait = mSenderPortrait;
	}

	public void setmTime(Date mTime) {
		this.mTime = mTime;
	}
	
	public void setmVideoUrl(String mVideoUrl) {
		this.mVideoUrl = mVideoUrl;
	}

	public void setmVideos(ArrayList<VideoInfo> mVideos) {
		this.mVideos = mVideos;
	}

	public void setmVisitCount(int mVisit) {
		this.mVisitCount = mVisit;
	}
	
	
	/**
	 * 解析生成一系列对象
	 * 
	 * @param arr
	 * @return
	 * @throws Exception
	 */
	public static Collection<? extends GrowDetail> parse(JSONArray arr)
			throws Exception {

		// Returns one entry per array element, in array order. If any element is not an object or
		// fails to parse, the exception propagates and no list is returned.
		ArrayList<GrowDetail> details = new ArrayList<GrowDetail>();
		for (int i = 0; i < arr.length(); i++) {
			details.add(parse(arr.getJSONObject(i)));
		}
		return details;
	}
	
	/**
	 * 解析生成单个对象
	 * 
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	@SuppressLint("SimpleDateFormat")
	public static GrowDetail parse(JSONObject obj) throws Exception {
		GrowDetail detail = new GrowDetail();
		// 发表时间
		if (obj.has("time")) {
			// The server sends whole seconds. Appending "000" makes milliseconds, so "1500000000"
			// becomes 1500000000000. A value that is not a plain integer makes parseLong throw,
			// and the whole parse fails.
			String string = obj.getString("time");
			String times = string + "000";
			// 毫秒级时间
			long long1 = Long.parseLong(times);
			// 日期 精确到秒
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting and then re-parsing with a seconds-only pattern in the device's default
			// time zone keeps the same instant to the second.
			String d = sf.format(long1);
			Date date = sf.parse(d);
			detail.mTime = date;
		}

		// 发表文字
		if (obj.has("title")) {
			detail.mNote = obj.getString("title");
		}

		// 成长id
		if (obj.has("growth_id")) {
			detail.mId = obj.getString("growth_id");
		}
		// 发表人
		if (obj.has("user_id")) {
			detail.mSender = obj.getString("user_id");
		}
		//发表人名字
		if (obj.has("send_name")) {
			detail.mSenderName = obj.getString("send_name");
		}
		if (obj.has("send_gender")) {//发送人 性别
			// getInt throws if the value cannot be read as an int, and that aborts the whole
			// parse; only "is_video" below is guarded against this.
			detail.senderGender = obj.getInt("send_gender");
		}

		if (obj.has("send")) {
			detail.send = obj.getInt("send");
		}
		if (obj.has("flower")) {
			detail.flower = obj.getInt("flower");
		}
		
		if (obj.has("teacher")) {//是否是老师
			detail.isTeacher = obj.getInt("teacher");
		}
		
		if (obj.has("action")) {//是否点赞
			detail.action = obj.getInt("action");
		}
		
		if (obj.has("child_name")) {
			detail.childName = obj.getString("child_name");
		}
		if (obj.has("count_like")) {
			detail.mLikeCount = obj.getInt("count_like");
		}
		if (obj.has("weight")) {
			detail.weight = obj.getString("weight");
		}
		if (obj.has("height")) {
			detail.height = obj.getString("height");
		}
		if (obj.has("public_time")) {
			detail.publicTime = obj.getString("public_time");
		}
		if (obj.has("position")) {
			detail.position = obj.getString("position");
		}
		if (obj.has("count_vistor")) {
			detail.mVisitCount = obj.getInt("count_vistor");
		}
		if (obj.has("reply_count")) {
			detail.mReplyCount = obj.getInt("reply_count");
		}
		if (obj.has("is_zan")) {
			detail.mIsZan = obj.getString("is_zan");
		}
		
		if (obj.has("is_open")) {
			// Compared as a string, so only "1" makes the post public.
			detail.mIsPublic ="1".equals(obj.getString("is_open"));
		}
		if (obj.has("user_portrait")) {
			// The portrait becomes an ImageInfo that carries only a URL.
			ImageInfo imginfo = new ImageInfo();
			imginfo.setUrl(obj.getString("user_portrait"));
			detail.mSenderPortrait = imginfo;
		}
		
		//和这个宝贝的关系
		if (obj.has("relation")) {
			detail.mRelation = obj.getString("relation");
		}
		if (obj.has("relation_name")) {
			detail.mRelationName = obj.getString("relation_name");
		}
		// Second read of "count_vistor", this time into countVistor; mVisitCount above got the
		// same value.
		if (obj.has("count_vistor")) {
			detail.countVistor = obj.getInt("count_vistor");
		}
		
		
		// Plain URL strings in "image" are used only when "imagetmp" is absent. When both keys are
		// present only "imagetmp" is read, so images are not added twice.
		if (!obj.has("imagetmp") && obj.has("image")) {
			JSONArray imgs = obj.getJSONArray("image");
			for (int i = 0; i < imgs.length(); i++) {
				ImageInfo imginfo = new ImageInfo();
				imginfo.setUrl(imgs.getString(i));
				detail.mImgs.add(imginfo);
			}
		}
		// imagetmp
		if (obj.has("imagetmp")) {
			JSONArray imgs = obj.getJSONArray("imagetmp");
			for (int i = 0; i < imgs.length(); i++) {
				// Each "imagetmp" element must be a JSON object, otherwise the cast throws. Any of
				// its keys may be missing, leaving that ImageInfo field unset.
				JSONObject imgobj = (JSONObject) imgs.get(i);
				ImageInfo imginfo = new ImageInfo();
				if (imgobj.has("image_url")) {
					imginfo.setUrl(imgobj.getString("image_url"));
				}
				
				if (imgobj.has("edit_url")) {
					imginfo.setEditUrl(imgobj.getString("edit_url"));
				}
				if (imgobj.has("img_id")) {
					imginfo.setId(imgobj.getString("img_id"));
				}
				detail.mImgs.add(imginfo);
			}
		}
		
		if (obj.has("like")) {
			JSONArray likes = obj.getJSONArray("like");
			for (int i = 0; i < likes.length(); i++) {
				// A like entry missing "user_id" or "name" still gets added, with that field left
				// at its default.
				LikeInfo info = new LikeInfo();
				JSONObject likeJSONObject = likes.getJSONObject(i);
				if (likeJSONObject.has("user_id")) {
					info.likeId = likeJSONObject.getString("user_id");
				}
				if (likeJSONObject.has("name")) {
					info.mName = likeJSONObject.getString("name");
				}
				detail.mLikeName.add(info);
			}
		}

		// 音频
		if (obj.has("audio")) {
			JSONArray audios = obj.getJSONArray("audio");
			for (int i = 0; i < audios.length(); i++) {
				// Each audio object becomes one AudioInfo, added in array order; absent keys leave
				// fields at their defaults.
				AudioInfo audioInfo = new AudioInfo();
				JSONObject audioJson = audios.getJSONObject(i);
				if (audioJson.has("audio_url")) {// 音频的外网地址
					audioInfo.m_file = audioJson.getString("audio_url");
				}
				
				if (audioJson.has("length")) {// 音频的时长,单位是秒
					audioInfo.m_length = audioJson.getInt("length");
				}
				
				if (audioJson.has("size")) {// 音频字节
					audioInfo.m_size = audioJson.getInt("size");
				}
				
				if (audioJson.has("audio_id")) {// 音频的主键
					audioInfo.id = audioJson.getString("audio_id");
				}
				
				detail.mAudios.add(audioInfo);
			}
		}
		if (obj.has("is_video")) {

			// Guarded so that a non-integer "is_video" becomes 0 instead of failing the whole
			// post.
			try {
				detail.isVideo = obj.getInt("is_video");

			} catch (Exception e) {
				detail.isVideo = 0;
			}
		}
		// video[{oss_url：视频地址，img_oss_url： 视频封面地址，sequel_url：续集视频地址}]
		if (obj.has("video")) {
			JSONArray arr = obj.getJSONArray("video");
			// Only the first video element is read; an empty array leaves videoPath and videoImg
			// unset.
			if (arr.length() > 0) {
				JSONObject videoJSONObject = (JSONObject) arr.get(0);
				if (videoJSONObject.has("oss_url")) {
					detail.videoPath = videoJSONObject.getString("oss_url");
				}
				if (videoJSONObject.has("img_oss_url")) {
					detail.videoImg = videoJSONObject.getString("img_oss_url");
				}
				// A non-empty "sequel_url" wins over "oss_url". For example, oss_url "a" with
				// sequel_url "b" gives videoPath "b", while sequel_url "" keeps "a".
				if (videoJSONObject.has("sequel_url") && videoJSONObject.getString("sequel_url") != null && !"".equals(videoJSONObject.getString("sequel_url"))) {
					detail.videoPath = videoJSONObject.getString("sequel_url");
				}
			}
		}

		if (obj.has("reply")) {
			// Cleared first so the list holds exactly the parsed replies; any reply that lacks a
			// required key makes the whole post parse fail.
			detail.comments.clear();
			detail.comments.addAll(GrowComment.parse(obj.getJSONArray("reply")));
		}
		if (obj.has("child")) {
			// Replaces the list with the one ChildInfo.parse builds, rather than appending.
			detail.mChildren = ChildInfo.parse(obj.getJSONArray("child"));
		}

		return detail;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mBabyid);
		dest.writeString(mSender);
		dest.writeString(target);
		dest.writeString(location);
		// -1 marks a null time, and the reading constructor turns -1 back into null.
		dest.writeLong(mTime != null ? mTime.getTime() : -1);
		dest.writeString(mNote);

		// writeTypedList records a null list so that createTypedArrayList returns null for it on
		// the reading side.
		dest.writeTypedList(mImgs);
		dest.writeTypedList(mAudios);
		dest.writeTypedList(mVideos);

		dest.writeString(weight);
		dest.writeString(height);
		dest.writeString(publicTime);
		dest.writeString(position);
		dest.writeString(childName);
		dest.writeInt(mLikeCount);
		dest.writeInt(mVisitCount);
		dest.writeInt(mReplyCount);
		dest.writeString(mSenderName);
		dest.writeString(mRelationName);
		dest.writeString(mIsZan);
		dest.writeString(mVideoUrl);
		dest.writeString(mRelation);
		// Nested Parcelables are written with their class name, so the reader needs a class loader
		// that can find that class.
		dest.writeParcelable(videoInfo, flags);
		dest.writeTypedList(mLikeName);
		dest.writeTypedList(comments);
		dest.writeTypedList(mChildren);
		dest.writeInt(isVideo);
		dest.writeString(videoPath);
		dest.writeString(videoImg);
		dest.writeString(qupaiVideoPath);
		dest.writeString(qupaiVideoImage);
		dest.writeInt(send);
		dest.writeInt(flower);
		dest.writeInt(isTeacher);
		dest.writeInt(action);
		dest.writeInt(senderGender);
		dest.writeInt(countVistor);
		dest.writeParcelable(mSenderPortrait, flags);
		// Parcel has no boolean write here, so the flag travels as byte 1 or 0.
		dest.writeByte(mIsPublic ? (byte) 1 : (byte) 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds the object in the exact order writeToParcel wrote it; every list read here is a new
	 * list that replaces the default one.
	 */
	public GrowDetail(Parcel in) {
		
		mId = in.readString();
		mBabyid = in.readString();
		mSender = in.readString();
		target = in.readString();
		location = in.readString();
		long tmpMTime = in.readLong();
		// Restores a null time from the -1 marker.
		mTime = tmpMTime == -1 ? null : new Date(tmpMTime);
		mNote = in.readString();
		mImgs = in.createTypedArrayList(ImageInfo.CREATOR);
		mAudios = in.createTypedArrayList(AudioInfo.CREATOR);
		mVideos = in.createTypedArrayList(VideoInfo.CREATOR);
		weight = in.readString();
		height = in.readString();
		publicTime = in.readString();
		position = in.readString();
		childName = in.readString();
		mLikeCount = in.readInt();
		mVisitCount = in.readInt();
		mReplyCount = in.readInt();
		mSenderName = in.readString();
		mRelationName = in.readString();
		mIsZan = in.readString();
		mVideoUrl = in.readString();
		mRelation = in.readString();
		// The class loader lets the Parcel instantiate the written VideoInfo type.
		videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
		mLikeName = in.createTypedArrayList(LikeInfo.CREATOR);
		comments = in.createTypedArrayList(GrowComment.CREATOR);
		mChildren = in.createTypedArrayList(ChildInfo.CREATOR);
		
		isVideo = in.readInt();
		videoPath = in.readString();
		videoImg = in.readString();
		qupaiVideoPath = in.readString();
		qupaiVideoImage = in.readString();
		send = in.readInt();
		flower = in.readInt();
		isTeacher = in.readInt();
		action = in.readInt();
		senderGender = in.readInt();
		countVistor = in.readInt();
		mSenderPortrait = in.readParcelable(ImageInfo.class.getClassLoader());
		mIsPublic = in.readByte() != 0;
		
	}

	/**
	 * Required for Parcelable; it recreates instances from a Parcel and sizes arrays of them.
	 */
	public static final Creator<GrowDetail> CREATOR = new Creator<GrowDetail>() {
		@Override
		public GrowDetail createFromParcel(Parcel in) {
			return new GrowDetail(in);
		}

		@Override
		public GrowDetail[] newArray(int size) {
			return new GrowDetail[size];
		}
	};
	/**
	 * A String.format pattern with one %s slot that wraps the text in an HTML font tag of a fixed
	 * color.
	 */
	public static final String TEXT_FORMAT_NO_TARGET = "<font color='#4DD0C8'>%s</font>";

	/**
	 * One reply to a growth record. It is built from an element of the "reply" array and parcelled
	 * the same way as the outer class; parse leaves mId and mGrowId unset, but they are still
	 * parcelled.
	 */
	public static class GrowComment implements Serializable, Parcelable {
		public Date time;// 发表时间
		public String sender;// 发表人id
		public String target;// 标记人id
		public String mId;// 成长id
		public String mGrowId;// 成长id
		public String content;// 文字
		public String senderName;
		public String targetName;
		public ImageInfo replyImg;
		public String replyId;

		public GrowComment() {
		}

		public String getContent() {
			return content;
		}

		public String getReplyId() {
			return replyId;
		}

		public ImageInfo getReplyImg() {
			return replyImg;
		}

		public String getSender() {
			return sender;
		}

		public String getSenderName() {
			return senderName;
		}

		public String getTarget() {
			return target;
		}

		public String getTargetName() {
			return targetName;
		}

		public Date getTime() {
			return time;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setReplyId(String replyId) {
			this.replyId = replyId;
		}

		public void setReplyImg(ImageInfo replyImg) {
			this.replyImg = replyImg;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		public void setSenderName(String senderName) {
			this.senderName = senderName;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public void setTargetName(String targetName) {
			this.targetName = targetName;
		}

		public void setTime(Date time) {
			this.time = time;
		}

		/**
		 * Returns one comment per element, in array order; the first failing element aborts the
		 * list.
		 */
		public static List<GrowComment> parse(JSONArray arr) throws Exception {
			List<GrowComment> comments = new ArrayList<GrowComment>();
			for (int i = 0; i < arr.length(); i++) {
				comments.add(parse(arr.getJSONObject(i)));
			}
			return comments;
		}

		/**
		 * Every key read with getString here is required: a missing "content", "user_id_send",
		 * "user_name_send", "user_name_reply", "user_id_reply", "reply_id" or "time" throws. Only
		 * "send_portrait" is optional.
		 */
		public static GrowComment parse(JSONObject obj) throws Exception {
			GrowComment comment = new GrowComment();
			comment.setContent(obj.getString("content"));
			comment.setSender(obj.getString("user_id_send"));
			comment.setSenderName(obj.getString("user_name_send"));
			comment.setTargetName(obj.getString("user_name_reply"));
			comment.setTarget(obj.getString("user_id_reply"));
			comment.setReplyId(obj.getString("reply_id"));
			if (obj.has("send_portrait")) {
				ImageInfo replyImg = new ImageInfo();
				replyImg.setUrl(obj.getString("send_portrait"));
				comment.setReplyImg(replyImg);
			}

			//文字生成时间
			String string = obj.getString("time");
			// Same seconds-to-milliseconds step as the outer parse, for example "1500000000"
			// becomes 1500000000000, but here "time" must be present.
			String times = string + "000";
			// 毫秒级时间
			long long1 = Long.parseLong(times);
			// 日期 精确到秒
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String d = sf.format(long1);
			Date date = sf.parse(d);
			comment.setTime(date);
			return comment;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order starts with mGrowId and mId and must match GrowComment(Parcel) exactly.
			dest.writeString(mGrowId);
			dest.writeString(mId);
			dest.writeString(sender);
			dest.writeString(target);
			// -1 stands for a null time, as in the outer class.
			dest.writeLong(time != null ? time.getTime() : -1);
			dest.writeString(content);
			dest.writeString(senderName);
			dest.writeString(targetName);
			dest.writeParcelable(replyImg, flags);
			dest.writeString(replyId);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Reads back the fields in the order writeToParcel wrote them, turning the -1 time marker
		 * into null.
		 */
		public GrowComment(Parcel in) {
			mGrowId = in.readString();
			mId = in.readString();
			sender = in.readString();
			target = in.readString();
			long tmpTime = in.readLong();
			time = tmpTime == -1 ? null : new Date(tmpTime);
			content = in.readString();
			senderName = in.readString();
			targetName = in.readString();
			replyImg = in.readParcelable(ImageInfo.class.getClassLoader());
			replyId = in.readString();
		}

		/**
		 * The outer Parcel constructor passes this to createTypedArrayList to rebuild the comments
		 * list.
		 */
		public static final Creator<GrowComment> CREATOR = new Creator<GrowComment>() {
			@Override
			public GrowComment createFromParcel(Parcel in) {
				return new GrowComment(in);
			}

			@Override
			public GrowComment[] newArray(int size) {
				return new GrowComment[size];
			}
		};
	}




	
}
