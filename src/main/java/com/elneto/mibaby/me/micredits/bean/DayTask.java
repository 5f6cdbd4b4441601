/*
 * Holds one daily task parsed from JSON. parse(JSONObject) copies the id, title, description,
 * info, status and statusInfo keys when they are present, and parse(JSONArray) runs each array
 * element through it to build a list.
 */
package com.elneto.mibaby.me.micredits.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayTask {
	
	public int status;
	public String actionId;
	public String title;
	public String description;
	public String info;
	public String statusInfo;
	
	/**
	 * Keys that are missing leave their field null, or status at 0. A value of the wrong type
	 * throws inside the try, and the catch logs it, so the fields after that key stay unset.
	 */
	public static DayTask parse(JSONObject jsonObject) {

		DayTask task = new DayTask();
			try {
				// The JSON key id is stored as actionId.
				if (jsonObject.has("id")) {
					task.actionId = jsonObject.getString("id");
				}
				if (jsonObject.has("title")) {
					task.title = jsonObject.getString("title");
				}
				if (jsonObject.has("description")) {
					task.description = jsonObject.getString("description");
				}
				if (jsonObject.has("info")) {
					task.info = jsonObject.getString("info");
				}
				if (jsonObject.has("status")) {
					task.status = jsonObject.getInt("status");
				}
				if (jsonObject.has("statusInfo")) {
					task.statusInfo = jsonObject.getString("statusInfo");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return task;
	}
	
	public String getActionId() {
		return actionId;
	}
	public String getDescription() {
		return description;
	}
	public String getInfo() {
		return info;
	}
	public int getStatus() {
		return status;
	}
	public String getStatusInfo() {
		return statusInfo;
	}
	public String getTitle() {
		return title;
	}
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * A single try covers the loop, so the first element that is not an object stops parsing, and
	 * the list holds only the tasks before it.
	 */
	public static List<DayTask> parse(JSONArray jsonArray) {
		List<DayTask> tasks = new ArrayList<DayTask>();

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				tasks.add(parse(jsonArray.getJSONObject(i)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tasks;
	}
	
}
