/*
 * Describes one return request built by parse from a server JSON object, which renames keys as it
 * copies them. The key cause becomes content, phone becomes contact and create_time becomes
 * creatTime. Images arrive as an array of objects and are reduced to ImageInfo entries that hold
 * only the image_oss URL.
 */
package com.elneto.mibaby.albumproduct.bean;

import com.elneto.mibaby.common.bean.ImageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnGoods {
	public String rejectedId, orderId, content, contact, creatTime, tradeNo;
	public int status;

	/**
	 * Starts empty, so getImgs returns an empty list rather than null unless setImgs replaces it.
	 */
	public ArrayList<ImageInfo> mImgs = new ArrayList<ImageInfo>();

	public static ReturnGoods parse(JSONObject json){
		ReturnGoods bean = new ReturnGoods();
		// Keys are read in a fixed order and the first exception stops the rest: a status that
		// isn't an integer, for example, leaves tradeNo and the images unread.
		try {
			if (json.has("rejected_id"))
				bean.rejectedId = json.getString("rejected_id");
			if (json.has("order_id"))
				bean.orderId = json.getString("order_id");
			if (json.has("cause"))
				bean.content = json.getString("cause");
			if (json.has("phone"))
				bean.contact = json.getString("phone");
			if (json.has("create_time"))
				bean.creatTime = json.getString("create_time");
			if (json.has("status"))
				bean.status = json.getInt("status");
			if (json.has("trade_no"))
				bean.tradeNo = json.getString("trade_no");
			if (json.has("image")) {
				JSONArray img = json.getJSONArray("image");
				for (int i = 0; i < img.length(); i++) {
					ImageInfo img_obj = new ImageInfo();
					// Each image object must contain image_oss; if one lacks it, the exception
					// ends the loop, so earlier images stay and later ones are dropped.
					img_obj.mUrl = img.getJSONObject(i).getString("image_oss");
					bean.mImgs.add(img_obj);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bean;
	}

	public String getRejectedId() {
		return rejectedId;
	}

	public void setRejectedId(String rejectedId) {
		this.rejectedId = rejectedId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<ImageInfo> getImgs() {
		return mImgs;
	}

	public void setImgs(ArrayList<ImageInfo> imgs) {
		mImgs = imgs;
	}
}
