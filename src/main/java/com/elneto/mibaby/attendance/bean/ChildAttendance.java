/*
 * A school-wide list of children for one day of attendance, each with name, portrait and class
 * name.
 */
package com.elneto.mibaby.attendance.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A child in the school's day of attendance: "real_name", "portrait", "class_name". */
public class ChildAttendance {

	public String childName;
	public String childPortrait;
	public String childClassName;

	/**
	 * Each entry gives one ChildAttendance, in array order. Missing keys stay null through
	 * optString's null fallback, and an entry that is not an object makes getJSONObject throw.
	 */
	public static List<ChildAttendance> parse(JSONArray array) throws JSONException {
		List<ChildAttendance> list = new ArrayList<ChildAttendance>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			ChildAttendance c = new ChildAttendance();
			c.childName = o.optString("real_name", null);
			c.childPortrait = o.optString("portrait", null);
			c.childClassName = o.optString("class_name", null);
			list.add(c);
		}
		return list;
	}

	public String getChildName() {
		return childName;
	}

	public String getChildPortrait() {
		return childPortrait;
	}

	public String getChildClassName() {
		return childClassName;
	}
}
