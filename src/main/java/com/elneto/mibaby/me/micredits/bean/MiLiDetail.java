/*
 * Holds one entry parsed from JSON, with a type, title, count, description and time.
 * parse(JSONObject) copies action_type, title, update_time, description and micoin into these
 * fields when present, and parse(JSONArray) builds a list by parsing each element.
 */
package com.elneto.mibaby.me.micredits.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiLiDetail {

	public String type;
	public String title;
	public int miLiNums;
	public String description;
	public String time;
	
	public static MiLiDetail parse(JSONObject jsonObject){
		MiLiDetail detail = new MiLiDetail();
		
			// Keys are read only when present. A value of the wrong type throws, is logged, and
			// leaves the fields after it unset.
			try {
				if (jsonObject.has("action_type")) {
					detail.type = jsonObject.getString("action_type");
				}
				if (jsonObject.has("title")) {
					detail.title = jsonObject.getString("title");
				}
				if (jsonObject.has("update_time")) {
					detail.time = jsonObject.getString("update_time");
				}
				if (jsonObject.has("description")) {
					detail.description = jsonObject.getString("description");
				}
				// micoin fills miLiNums; it stays 0 when the key is absent or can't be read as an
				// int.
				if (jsonObject.has("micoin")) {
					detail.miLiNums = jsonObject.getInt("micoin");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return detail;
	}

	
	
	public String getDescription() {
		return description;
	}
	public int getMiLiNums() {
		return miLiNums;
	}
	public String getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setMiLiNums(int miLiNums) {
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
	}
	public void setType(int type) {
	}
	
	public static List<MiLiDetail> parse(JSONArray jsonArray){
		List<MiLiDetail> details = new ArrayList<MiLiDetail>();
		
		// The try covers the whole loop, so a non-object element stops it and only earlier entries
		// are returned.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				details.add(parse(jsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return details;
	}
	
}
