/*
 * Models one post in the class circle feed: who posted it, its text, media (images or a video),
 * likes, replies, keywords and the viewer's delete and shield rights. parse fills an instance from
 * a server JSON object, handing the liker, reply and image arrays to LikeInfo, Comment and
 * ImageInfo, and the JSONArray overload repeats this for each element. The object travels between
 * Android components as a Parcelable, with writeToParcel and the Parcel constructor sharing one
 * fixed field order. The static getImageOptions picks the placeholder options for a portrait and
 * is also used by RelatedMeAdapter.
 */
package com.elneto.mibaby.classcircle.dynamic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.common.bean.VideoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dynamic implements Parcelable {
	
	public static final String QUERY_TYPE_SCHOOL = "school";
	public static final String QUERY_TYPE_CHILD = "child";
	public static final String QUERY_TYPE_CHILD_CLASS = "child_class";
	public static final String QUERY_TYPE_TEACHER_CLASS = "teacher_class";
	public static final String QUERY_TYPE = "query_type";
	public static final String QUERY_ID = "query_id";
	public static final String QUETY_TYPE_USER = "teacher";
	
	/**
	 * User type values; RelatedMeAdapter matches them to choose identity badges, and matches VIDEO
	 * and IMAGE against the media type.
	 */
	public static final String PRESIDENT = "master";
	public static final String TEACHER = "teacher";
	public static final String PARENT = "relative";
	public static final String VIDEO = "video";
	public static final String IMAGE = "image";

	public static final String MALE = "male";
	public static final String FEMALE = "female";
	
	public static final int NORMAL = 1;
	public static final int HAND_SHIELD = 4;
	public static final int AUTO_SHIELD = 3;
	
	/**
	 * Chooses by gender first, then by whether the type is PARENT. Female with "relative" gives
	 * defaultChildGirlOptions, female with "teacher" gives defaultTeacherOptions, male with
	 * "relative" gives defaultChildOptions, and male with "master" gives
	 * defaultTeacherMaleOptions. Any gender other than female follows the male pair, and a null
	 * gender returns defaultChildOptions without looking at type.
	 */
	public static DisplayImageOptions getImageOptions(String type, String gender){
		if(gender != null){
			if(gender.equals(FEMALE)){
				if(type.equals(Dynamic.PARENT)){
					return MibabyApplication.defaultChildGirlOptions;
				}
				return MibabyApplication.defaultTeacherOptions;
			}
			if(type.equals(Dynamic.PARENT)){
				return MibabyApplication.defaultChildOptions;
			}
			return MibabyApplication.defaultTeacherMaleOptions;
		}
		return MibabyApplication.defaultChildOptions;
	}

	public String dynamicId;
	public String updateTime;
	public String mediaType;
	public int status;
	public String type;
	public String name;
	public String portrait;
	public List<LikeInfo> likeInfos;
	/**
	 * imageInfos and images start as empty lists so parse can clear and refill images and
	 * existImage can iterate before any image data arrives. After parse, images holds the URLs of
	 * imageInfos in the same order.
	 */
	public ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	public List<String> images = new ArrayList<String>();
	public String videoPath;
	public String videoImage;
	public String gender;
	public String className;
	public boolean couldDelete;
	public boolean couldShield;
	public String queryId;
	
	/**
	 * Both states start at -1 and change only through their setters or a parcel; parse never sets
	 * them.
	 */
	public int commentState = -1;
	public int contentState = -1;
	
	public String content;
	public List<Comment> comments;
	public VideoInfo videoInfo;
	
	/**
	 * Starts empty so parse can append keyword strings directly.
	 */
	public List<String> keywords = new ArrayList<String>();

	public Dynamic() {}
	
	public boolean isCouldShield() {
		return couldShield;
	}

	public void setCouldShield(boolean couldShield) {
		this.couldShield = couldShield;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isCouldDelete() {
		return couldDelete;
	}

	public void setCouldDelete(boolean couldDelete) {
		this.couldDelete = couldDelete;
	}

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public List<LikeInfo> getLikeInfos() {
		return likeInfos;
	}

	public void setLikeInfos(List<LikeInfo> likeInfos) {
		this.likeInfos = likeInfos;
	}

	public List<String> getImages(){
		return images;
	}
	
	public void setImages(List<String> images){
		this.images = images;
	}
	
	public ArrayList<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public void setImageInfos(ArrayList<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}	
	
	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	public int getCommentState() {
		return commentState;
	}

	public void setCommentState(int commentState) {
		this.commentState = commentState;
	}

	public int getContentState() {
		return contentState;
	}

	public void setContentState(int contentState) {
		this.contentState = contentState;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}
	
	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	/**
	 * Fields are filled in the order of the checks below, each only when its key exists. The whole
	 * body shares one try, so the first failure, such as a "liker" value that is not an array, is
	 * printed and skips every later key. The caller still gets the object with the fields read so
	 * far.
	 */
	public static Dynamic parse(JSONObject dynamic){
		Dynamic dyn = new Dynamic();
		try{
			if(dynamic.has("dynamic_id")){
				dyn.dynamicId = dynamic.getString("dynamic_id");
			}
			if(dynamic.has("update_time")){
				dyn.updateTime = dynamic.getString("update_time");
			}
			// The server's title key is stored in content.
			if(dynamic.has("title")){
				dyn.content = dynamic.getString("title");
			}
			if(dynamic.has("media_type")){
				dyn.mediaType = dynamic.getString("media_type");
			}
			if(dynamic.has("status")){
				dyn.status = dynamic.getInt("status");
			}
			if(dynamic.has("user_type")){
				dyn.type = dynamic.getString("user_type");
			}
			if(dynamic.has("name")){
				dyn.name = dynamic.getString("name");
			}
			if(dynamic.has("portrait")){
				dyn.portrait = dynamic.getString("portrait");
			}
			if(dynamic.has("liker")){
				dyn.likeInfos = LikeInfo.parse(dynamic.getJSONArray("liker"));
			}
			if(dynamic.has("reply")){
				dyn.comments = Comment.parse(dynamic.getJSONArray("reply"));
			}
			// images is cleared and rebuilt from the parsed ImageInfo URLs so the two lists stay
			// index-aligned; three image entries leave images with their three URLs.
			if(dynamic.has("image")){
				dyn.imageInfos = ImageInfo.parseDynamic(dynamic.getJSONArray("image"));
				dyn.images.clear();
				for(int i = 0; i < dyn.imageInfos.size(); i ++){
					dyn.images.add(dyn.imageInfos.get(i).getUrl());
				}
			}
			if(dynamic.has("gender")){
				dyn.gender = dynamic.getString("gender");
			}
			// Once the video object is read a VideoInfo is created even if oss_url or cover_image
			// is missing, in which case the matching path is null. The remote oss_url is stored as
			// the VideoInfo local path.
			if(dynamic.has("video")){
				JSONObject video = dynamic.getJSONObject("video");
				if(video.has("oss_url")){
					dyn.videoPath = video.getString("oss_url");
				}
				if(video.has("cover_image")){
					dyn.videoImage = video.getString("cover_image");
				}
				dyn.videoInfo = new VideoInfo();
				dyn.videoInfo.setImagePath(dyn.videoImage);
				dyn.videoInfo.setLocalPath(dyn.videoPath);
			}
			// Any nonzero number grants the right, so 1 and 2 both give true while 0 gives false.
			if(dynamic.has("delete_auth")){
				dyn.couldDelete = dynamic.getInt("delete_auth") != 0;
			}
			if(dynamic.has("shield_auth")){
				dyn.couldShield = dynamic.getInt("shield_auth") != 0;
			}
			if(dynamic.has("class_name")){
				dyn.className = dynamic.getString("class_name");
			}
			if(dynamic.has("query_id")){
				dyn.queryId = dynamic.getString("query_id");
			}
			// Each keyword element is stored through toString, so a number such as 5 in the array
			// becomes the text "5".
			if(dynamic.has("keyword")){
				JSONArray array = dynamic.getJSONArray("keyword");
				for(int i = 0; i < array.length(); i ++){
					dyn.keywords.add(array.get(i).toString());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return dyn;
	}
	
	/**
	 * An element that is not an object ends the loop, and the list keeps the posts parsed before
	 * it. A post whose own fields fail to parse is still added, since parse(JSONObject) catches
	 * its own errors.
	 */
	public static List<Dynamic> parse(JSONArray array){
		List<Dynamic> dynamics = new ArrayList<Dynamic>();
		try {
			for(int i = 0; i < array.length(); i ++){
				dynamics.add(parse(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dynamics;
	}
	public static final Parcelable.Creator<Dynamic> CREATOR = new Parcelable.Creator<Dynamic>(){

		@Override
		public Dynamic createFromParcel(Parcel in) {
			return new Dynamic(in);
		}

		@Override
		public Dynamic[] newArray(int size) {
			return new Dynamic[size];
		}
	
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here defines the parcel layout that the Parcel constructor reads. Lists go through
	 * writeTypedList or writeStringList, and the two booleans are written as single bytes, 1 for
	 * true and 0 for false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dynamicId);
		dest.writeString(updateTime);
		dest.writeString(mediaType);
		dest.writeInt(status);
		dest.writeString(type);
		dest.writeString(name);
		dest.writeString(portrait);
		dest.writeTypedList(likeInfos);
		dest.writeTypedList(imageInfos);
		dest.writeStringList(images);
		dest.writeString(videoPath);
		dest.writeString(videoImage);
		dest.writeString(gender);
		dest.writeString(className);
		dest.writeByte((byte) (couldDelete ? 1 : 0));
		dest.writeByte((byte)(couldShield ? 1 : 0));
		dest.writeString(queryId);		
		dest.writeInt(commentState);
		dest.writeInt(contentState);
		dest.writeString(content);
		dest.writeTypedList(comments);
		dest.writeParcelable(videoInfo, flags);
		dest.writeStringList(keywords);
	}
	
	/**
	 * Reads every field in the same order writeToParcel wrote it. createTypedArrayList needs each
	 * element type's CREATOR, and videoInfo is read with VideoInfo's class loader so the nested
	 * Parcelable can be rebuilt.
	 */
	public Dynamic(Parcel in){
		dynamicId = in.readString();
		updateTime = in.readString();
		mediaType = in.readString();
		status = in.readInt();
		type = in.readString();
		name = in.readString();
		portrait = in.readString();
		likeInfos = in.createTypedArrayList(LikeInfo.CREATOR);
		imageInfos = in.createTypedArrayList(ImageInfo.CREATOR);
		images = in.createStringArrayList();
		videoPath = in.readString();
		videoImage = in.readString();
		gender = in.readString();
		className = in.readString();
		couldDelete = in.readByte() != 0;
		couldShield = in.readByte() != 0;
		queryId = in.readString();
		commentState = in.readInt();
		contentState = in.readInt();
		content = in.readString();
		comments = in.createTypedArrayList(Comment.CREATOR);
		videoInfo = (VideoInfo) in.readParcelable(VideoInfo.class.getClassLoader());
		keywords = in.createStringArrayList();
	}
	
	/**
	 * Compares path with each image's mLocalPath ignoring case and returns true at the first
	 * match; an empty list returns false. For example "/sdcard/A.JPG" matches an entry stored as
	 * "/sdcard/a.jpg".
	 */
	public boolean existImage(String path){
		for(int i = 0; i < imageInfos.size(); i ++){
			if(imageInfos.get(i).mLocalPath.equalsIgnoreCase(path)){
				return true;
			}
		}
		
		return false;
	}

}
