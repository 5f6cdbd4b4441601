/*
 * Holds one reply attached to a dynamic post, built from server JSON and passed between Android
 * components as a Parcelable. The JSONArray overload runs the JSONObject overload on each element,
 * and Dynamic.parse uses it for a post's "reply" array. writeToParcel and the Parcel constructor
 * must handle the six string fields in the same order, since parcel reads are positional.
 */
package com.elneto.mibaby.classcircle.dynamic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment implements Parcelable {
	
	public static final String REPLY_DYNAMIC = "reply_dynamic";
	public static final String REPLY_USER = "reply_user";

	public String actionId;
	public String actionTime;
	public String senderName;
	public String replyName;
	public String content;
	public String type;

	public Comment() {}
	
	/**
	 * Copies each key that is present into its field, mapping publisher to senderName, receiver to
	 * replyName and reply_type to type; absent keys leave the field null. A failure is printed and
	 * the partly filled object is still returned.
	 */
	public static Comment parse(JSONObject comment){
		Comment c = new Comment();
		try{
			if(comment.has("action_id")){
				c.actionId = comment.getString("action_id");
			}
			if(comment.has("action_time")){
				c.actionTime = comment.getString("action_time");
			}
			if(comment.has("publisher")){
				c.senderName = comment.getString("publisher");
			}
			if(comment.has("receiver")){
				c.replyName = comment.getString("receiver");
			}
			if(comment.has("content")){
				c.content = comment.getString("content");
			}
			if(comment.has("reply_type")){
				c.type = comment.getString("reply_type");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * If element 2 is not an object, getJSONObject throws, the loop stops and the list holds only
	 * the first two comments; an empty array gives an empty list.
	 */
	public static List<Comment> parse(JSONArray comment){
		List<Comment> comments = new ArrayList<Comment>();
		try{
			for(int i = 0; i < comment.length(); i ++){
				comments.add(parse(comment.getJSONObject(i)));
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
		return comments;
	}
	
	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getActionTime() {
		return actionTime;
	}

	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}
	
	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Dynamic rebuilds its comment list through this creator with createTypedArrayList.
	 */
	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>(){

		@Override
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(actionId);
		dest.writeString(actionTime);
		dest.writeString(senderName);
		dest.writeString(replyName);
		dest.writeString(content);
		dest.writeString(type);
	}
	
	/**
	 * Reads back in exactly the order writeToParcel wrote; changing one without the other shifts
	 * every later field.
	 */
	public Comment(Parcel in){
		actionId = in.readString();
		actionTime = in.readString();
		senderName = in.readString();
		replyName = in.readString();
		content = in.readString();
		type = in.readString();
	}

}
