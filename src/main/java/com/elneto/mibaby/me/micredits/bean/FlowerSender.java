/*
 * Holds one user who sent flowers, parsed from JSON. parse(JSONObject) reads user_id, name and
 * portrait when they are present, and parse(JSONArray) turns an array into a list by parsing each
 * element in order.
 */
package com.elneto.mibaby.me.micredits.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowerSender {
	
	public String name;
	public String portrait;
	public String senderId;
	
	public static FlowerSender parse(JSONObject jsonObject){
		FlowerSender sender = new FlowerSender();

		try {
			// The key user_id fills senderId; any missing key leaves its field null.
			if(jsonObject.has("user_id")){
				sender.senderId = jsonObject.getString("user_id");
			}
			
			if(jsonObject.has("name")){
				sender.name = jsonObject.getString("name");
			}
			
			if(jsonObject.has("portrait")){
				sender.portrait = jsonObject.getString("portrait");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sender;
	}
	
	public String getName() {
		return name;
	}
	public String getPortrait() {
		return portrait;
	}
	public String getSenderId() {
		return senderId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	
	public static List<FlowerSender> parse(JSONArray jsonArray) {
		List<FlowerSender> senders = new ArrayList<FlowerSender>();

		// The try covers the whole loop, so an element that is not an object ends it early with
		// the senders read so far.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				senders.add(parse(jsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return senders;
	}
	
}
