/*
 * Holds one prize entry parsed from JSON. parse(JSONObject) copies each known key that is present,
 * and parse(JSONArray) builds a list by parsing each element in turn. Keys that are absent leave
 * their fields null, or 0 for the two int fields.
 */
package com.elneto.mibaby.me.micredits.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryDetail {
	
	public static final int NOTENTITY = 0;
	public static final int NOADDRESS = 1;
	public static final int ADDRESSALREADY = 2;
	
	public String id;
	public String title;
	public String image;
	public String time;
	public int status;
	/**
	 * Read with getInt from goods_user_id, unlike the id, which is kept as a String.
	 */
	public int goodsUserId;
	
	public static LotteryDetail parse(JSONObject jsonObject){
		
		LotteryDetail detail = new LotteryDetail();

		// A value that can't be read as the requested type throws and is logged, and the keys
		// after it in this order stay unset.
		try {
			// The key prize_id fills id, and create_time fills time below.
			if(jsonObject.has("prize_id")){
				detail.id = jsonObject.getString("prize_id");
			}
			
			if(jsonObject.has("title")){
				detail.title = jsonObject.getString("title");
			}
			
			if(jsonObject.has("image")){
				detail.image = jsonObject.getString("image");
			}
			
			if(jsonObject.has("create_time")){
				detail.time = jsonObject.getString("create_time");
			}
			
			if(jsonObject.has("status")){
				// status stays 0 when the key is missing.
				detail.status = jsonObject.getInt("status");
			}
			
			if(jsonObject.has("goods_user_id")){
				detail.goodsUserId = jsonObject.getInt("goods_user_id");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return detail;
	}
	
	public int getGoodsUserId() {
		return goodsUserId;
	}
	public String getId() {
		return id;
	}
	public String getImage() {
		return image;
	}
	public int getStatus() {
		return status;
	}
	public String getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public void setGoodsUserId(int goodsUserId) {
		this.goodsUserId = goodsUserId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public static List<LotteryDetail> parse(JSONArray jsonArray) {
		List<LotteryDetail> details = new ArrayList<LotteryDetail>();

		// One try covers the loop, so the first element that is not an object stops it and returns
		// the details parsed so far.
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
