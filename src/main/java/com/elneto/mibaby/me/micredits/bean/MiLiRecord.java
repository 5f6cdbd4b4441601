/*
 * Converts JSON exchange records into MiLiRecord objects. The object parse copies the six fields
 * whose keys are present, and the array parse applies it to each element in turn. The three int
 * constants name the values 0, 1 and 2, and the comments on 1 and 2 tie them to whether an address
 * has been filled in.
 */
package com.elneto.mibaby.me.micredits.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名：MiLiRecord
 * @描述：米粒记录
 */
public class MiLiRecord {
	public static final int NOTENTITY = 0;
	public static final int NOADDRESS = 1;	// 还没有填写地址
	public static final int ADDRESSALREADY = 2;	// 已经填写过地址
	public String actionName;	// 记录的标题
	public int goodsUserId;		// 商品或者货币兑换的ID
	public String title;		// 兑换的奖品
	public String updateTime;	// 更新时间
	public int status;			// 兑换的状态
	public int micoin;			// 消耗的米粒数
	
	public MiLiRecord() {
		
	}
	
	/**
	 * JSON names are snake_case forms of the fields, for example "goods_user_id" fills
	 * goodsUserId. Missing keys leave strings null and ints 0. An exception, such as a "status"
	 * value that getInt cannot read, is printed and skips the keys checked after it, but the
	 * object is still returned.
	 */
	public static MiLiRecord parse(JSONObject jobj) {
		MiLiRecord microredits = new MiLiRecord();
		try {
			if (jobj.has("action_name")) {
				microredits.setActionName(jobj.getString("action_name"));
			}
			if (jobj.has("title")) {
				microredits.setTitle(jobj.getString("title"));
			}
			if (jobj.has("goods_user_id")) {
				microredits.setGoodsUserId(jobj.getInt("goods_user_id"));
			}
			if (jobj.has("update_time")) {
				microredits.setUpdateTime(jobj.getString("update_time"));
			}
			if (jobj.has("status")) {
				microredits.setStatus(jobj.getInt("status"));
			}
			if (jobj.has("micoin")) {
				microredits.setMicoin(jobj.getInt("micoin"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return microredits;
	}
	
	/**
	 * Uses the same per-element loop as the other beans. A null array gives an empty list, and a
	 * non-object element stops the loop while keeping the records parsed before it.
	 */
	public static List<MiLiRecord> parse(JSONArray jarray) {
		List<MiLiRecord> microreditses = new ArrayList<MiLiRecord>();
		
		try {
			for (int i = 0; i < jarray.length(); i++) {
				microreditses.add(MiLiRecord.parse(jarray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return microreditses;
	}

	public String getActionName() {
		return actionName;
	}

	public int getGoodsUserId() {
		return goodsUserId;
	}

	public int getMicoin() {
		return micoin;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setGoodsUserId(int goodsUserId) {
		this.goodsUserId = goodsUserId;
	}

	public void setMicoin(int micoin) {
		this.micoin = micoin;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
