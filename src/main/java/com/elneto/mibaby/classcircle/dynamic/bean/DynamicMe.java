package com.elneto.mibaby.classcircle.dynamic.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of "related to me": someone liked or commented on one of my dynamics. title is the
 * dynamic's text, or its first picture or video cover for media_type image or video.
 */
public class DynamicMe {

	public String dynamicId;
	public String name;
	public String protrait;
	public String userType = "";
	public String gender;
	public String actionName = "";
	public String actionTime;
	public String content;
	public String mediaType = "";
	public String title;

	public static DynamicMe parse(JSONObject json) {
		DynamicMe me = new DynamicMe();
		me.dynamicId = json.optString("dynamic_id");
		me.name = json.optString("name");
		me.protrait = json.optString("portrait");
		me.userType = json.optString("user_type");
		me.gender = json.optString("gender");
		me.actionName = json.optString("action_name");
		me.actionTime = json.optString("action_time");
		me.content = json.optString("content");
		me.mediaType = json.optString("media_type");
		me.title = json.optString("title");
		return me;
	}

	public static List<DynamicMe> parse(JSONArray array) throws Exception {
		List<DynamicMe> list = new ArrayList<DynamicMe>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parse(array.getJSONObject(i)));
		}
		return list;
	}

	public String getDynamicId() {
		return dynamicId;
	}

	public String getName() {
		return name;
	}

	public String getProtrait() {
		return protrait;
	}

	public String getUserType() {
		return userType;
	}

	public String getGender() {
		return gender;
	}

	public String getActionName() {
		return actionName;
	}

	public String getActionTime() {
		return actionTime;
	}

	public String getContent() {
		return content;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getTitle() {
		return title;
	}
}
