/*
 * Holds a chat group's id and name, and parses a JSON array of groups in order.
 */
package com.elneto.mibaby.chat.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天群：群id（即聊天的 userId）和群名
 */
public class Group {

	public String groupId;
	public String name;

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	/** Keys: "group_id", "name". */
	public static List<Group> parse(JSONArray array) throws JSONException {
		List<Group> groups = new ArrayList<Group>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Group group = new Group();
			// "group_id" is required: getString throws JSONException when it is absent, which
			// aborts the whole parse. A missing "name" becomes an empty string.
			group.groupId = obj.getString("group_id");
			group.name = obj.optString("name");
			groups.add(group);
		}
		return groups;
	}
}
