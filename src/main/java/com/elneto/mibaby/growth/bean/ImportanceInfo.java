/*
 * Turns a JSON object from the server into a count and a list of ImportanceMsg. Every key is
 * optional: a missing one leaves its field at the default value.
 */
package com.elneto.mibaby.growth.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportanceInfo {
	
	public int num;
	
	/**
	 * Created up front, so parse returns an empty list, not null, when "data" is absent.
	 */
	public List<ImportanceMsg> data = new ArrayList<ImportanceMsg>();

	public static ImportanceInfo parse(JSONObject json) throws Exception {
		ImportanceInfo importanceInfo = new ImportanceInfo();
		if (json.has("num")) {
			importanceInfo.setNum(json.getInt("num"));
		}
		if (json.has("data")) {
			JSONArray array = json.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				ImportanceMsg importanceMsg = new ImportanceMsg();
				JSONObject object = array.getJSONObject(i);
				if (object.has("msg_id")) {
					importanceMsg.setMsgId(object.getString("msg_id"));
				}
				if (object.has("user_id")) {
					importanceMsg.setUserId(object.getString("user_id"));
				}
				if (object.has("send_name")) {
					importanceMsg.setSendName(object.getString("send_name"));
				}
				if (object.has("content")) {
					importanceMsg.setContent(object.getString("content"));
				}
				if (object.has("msg_type")) {
					importanceMsg.setMsgType(object.getInt("msg_type"));
				}
				if (object.has("public_time")) {
					// public_time is in seconds; append "000" to get milliseconds
					SimpleDateFormat formatterFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Example: "1500000000" becomes the long 1500000000000.
					long time = Long.parseLong(object.getString("public_time") + "000");
					// Formats and re-parses the time with a seconds pattern in the default time
					// zone, so the Date is whole seconds.
					importanceMsg.setPublicTime(formatterFrom.parse(formatterFrom.format(time)));
				}
				if (object.has("child_id")) {
					importanceMsg.setChildId(object.getString("child_id"));
				}
				if (object.has("name")) {
					importanceMsg.setChildName(object.getString("name"));
				}
				if (object.has("child_portrait")) {
					importanceMsg.setChildPortrait(object.getString("child_portrait"));
				}
				// Added even when no keys match, so an empty object gives a message whose fields
				// are all null or 0.
				importanceInfo.getData().add(importanceMsg);
			}
		}
		return importanceInfo;
	}

	public List<ImportanceMsg> getData() {
		return data;
	}

	public int getNum() {
		return num;
	}

	public void setData(List<ImportanceMsg> data) {
		this.data = data;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	
}
