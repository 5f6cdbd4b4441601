/*
 * Turns one JSON object, or an array of them, into plain order records whose fields are public and
 * also reachable through getters and setters. The static parse(JSONObject) reads each field only
 * when its key is present, so absent keys leave Java defaults (null for strings, 0 for ints).
 * parse(JSONArray) calls parse(JSONObject) for each element in index order. No other state is
 * shared between instances, and no call order is required beyond parsing before reading.
 */
package com.elneto.mibaby.albumproduct.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 纸质相册订单
 * 
 */
public class AlbumOrder {

	/**
	 * getAllOrder returns this same literal, so changing one without the other makes them
	 * disagree.
	 */
	public static final String ALL_ORDER = "a";

	public static final String SALES_RETURN = "b";

	/**
	 * These codes are strings, while the status field is an int filled by getInt, so this class
	 * never compares them with it.
	 */
	public static final String WAIT_FOR_SHIP = "n";
	public static final String ALREADY_GET = "f";
	public static final String DELIVERED = "y";

	// 版式的名字
	public static final String HARDCOVER = "hardcover";
	public static final String SIMPLE = "simple";
	public static final String LUXURY = "luxury";
	
	/** 退货id */
	public String rejectedId;
	/** 交易号 */
	public String tradeNo;
	/** 收货人 */
	public String name;
	/** 收货人手机号 */
	public String phone;
	/** 收货地址 */
	public String address;
	/** 购买日期 */
	public String paymentTime;
	/** 支付方式 */
	public String paymentWay;
	/** 自己的订单id */
	public String orderId;
	/** 相册id */
	public String albumId;
	/** 用户id */
	public String userId;
	/** 版式id */
	public String editionId;
	/** 数量 */
	public int number;
	/** 已支付的钱 */
	public String moneyPaid;
	/** 订单生成的时间 */
	public String createTime;
	/** 订单状态 */
	public int status;
	/** 邮费 */
	public String postage;
	/** 是否包邮 */
	public int freePost;
	/** 相册标题 */
	public String title;
	/** 相册图片 */
	public String element;
	/** 版式的名字 */
	public String editionName;
	/** 照片张數 */
	public int imageCount;
	/** 封面的宽 */
	public String width;
	/** 封面的高 */
	public String height;
	/** 封面颜色 */
	public String coverColorName;

	/**
	 * Builds a fresh order from one JSON object; each guarded read copies a key only if it exists,
	 * so a payload holding just order_id yields an object whose other strings are null and whose
	 * ints are 0.
	 */
	public static AlbumOrder parse(JSONObject data) {
		AlbumOrder albumOrder = new AlbumOrder();
		// A single try wraps every read, so the first failure stops all later reads and leaves
		// those fields at their defaults.
		try {
			if(data.has("rejected_id")){
				albumOrder.rejectedId = data.getString("rejected_id");
			}
			if (data.has("order_id")) {
				albumOrder.orderId = data.getString("order_id");
			}
			if (data.has("trade_no")) {
				albumOrder.tradeNo = data.getString("trade_no");
			}
			if (data.has("name")) {
				albumOrder.name = data.getString("name");
			}
			if (data.has("phone")) {
				albumOrder.phone = data.getString("phone");
			}
			if (data.has("address")) {
				albumOrder.address = data.getString("address");
			}
			if (data.has("payment_time")) {
				albumOrder.paymentTime = data.getString("payment_time");
			}
			if (data.has("album_id")) {
				albumOrder.albumId = data.getString("album_id");
			}
			if (data.has("user_id")) {
				albumOrder.userId = data.getString("user_id");
			}
			if (data.has("edition_id")) {
				albumOrder.editionId = data.getString("edition_id");
			}
			// getInt throws when the value cannot be read as a number, which ends parsing here and
			// leaves free_post and every later field unset.
			if (data.has("number")) {
				albumOrder.number = data.getInt("number");
			}
			if (data.has("free_post")) {
				albumOrder.freePost = data.getInt("free_post");
			}
			if(data.has("money_paid")){
				albumOrder.moneyPaid = data.getString("money_paid");
			}
			if(data.has("create_time")){
				albumOrder.createTime = data.getString("create_time");
			}
			if(data.has("payment_way")){
				albumOrder.paymentWay = data.getString("payment_way");
			}
			// order_status takes priority: when both keys exist, status is ignored, and when
			// neither exists the field stays 0.
			if(data.has("order_status")){
				albumOrder.status = data.getInt("order_status");
			}else if(data.has("status")){
				albumOrder.status = data.getInt("status");
			}
			if(data.has("postage")){
				albumOrder.postage = data.getString("postage");
			}
			if(data.has("title")){
				albumOrder.title = data.getString("title");
			}
			if(data.has("element")){
				albumOrder.element = data.getString("element");
			}
			if(data.has("edition_name")){
				albumOrder.editionName = data.getString("edition_name");
			}
			if (data.has("image_count")) {
				albumOrder.imageCount = data.getInt("image_count");
			}
			if (data.has("cover_real_width")) {
				albumOrder.width = data.getString("cover_real_width");
			}
			if (data.has("cover_real_height")) {
				albumOrder.height = data.getString("cover_real_height");
			}
			if (data.has("cover_color_name")) {
				albumOrder.coverColorName = data.getString("cover_color_name");
			}
		} catch (Exception e) {
			// The exception is only printed; the partly filled object is still returned, so
			// callers cannot tell a failed parse from a sparse payload.
			e.printStackTrace();
		}

		return albumOrder;
	}

	public String getAddress() {
		return address;
	}

	public String getAlbumId() {
		return albumId;
	}
	
	public String getCoverColorName() {
		return coverColorName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEditionId() {
		return editionId;
	}

	public String getEditionName() {
		return editionName;
	}

	public String getElement() {
		return element;
	}

	public int getFreePost() {
		return freePost;
	}

	public String getHeight() {
		return height;
	}

	public int getImageCount() {
		return imageCount;
	}

	public String getMoneyPaid() {
		return moneyPaid;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPaymentTime() {
		return paymentTime;
	}

	public String getPaymentWay() {
		return paymentWay;
	}

	public String getPhone() {
		return phone;
	}

	public String getPostage() {
		return postage;
	}

	public String getRejectedId() {
		return rejectedId;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Derives a thumbnail path by inserting _t before the last dot, e.g. photo/ab.jpg becomes
	 * photo/ab_t.jpg; a null element, or one with no dot, is returned unchanged.
	 */
	public String getThumbElement() {
		// The local copy shadows the field, so the stored element is never altered by building the
		// thumbnail name.
		String element = this.element;
		if (element != null) {
			// lastIndexOf searches the whole string, not just the final path segment, so the split
			// falls at the last dot anywhere in the value.
			int index = element.lastIndexOf(".");
			if (index != -1) {
				element = element.substring(0, index) + "_t"
						+ element.substring(index);
			}
		}
		return element;
	}

	public String getTitle() {
		return title;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public String getUserId() {
		return userId;
	}

	public String getWidth() {
		return width;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setCoverColorName(String coverColorName) {
		this.coverColorName = coverColorName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public void setFreePost(int freePost) {
		this.freePost = freePost;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public void setMoneyPaid(String moneyPaid) {
		this.moneyPaid = moneyPaid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}

	public void setPaymentWay(String paymentWay) {
		this.paymentWay = paymentWay;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public void setRejectedId(String rejectedId) {
		this.rejectedId = rejectedId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Converts each element of the array into an order, keeping array order, and returns a new
	 * list that is never null.
	 */
	public static List<AlbumOrder> parse(JSONArray datas){
		List<AlbumOrder> orders = new ArrayList<AlbumOrder>();
		try {
			// A non-object element makes getJSONObject throw, which exits the loop and keeps only
			// the orders added before it; a null array fails on length() and yields an empty list.
			for(int i = 0; i < datas.length(); i++){
				orders.add(parse(datas.getJSONObject(i)));
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so a short or empty list is the only sign that the
			// array was not fully read.
			e.printStackTrace();
		}
		return orders;
	}
	
	/**
	 * Returns the same literal as ALL_ORDER, giving callers a method form of that constant.
	 */
	public static String getAllOrder() {
		return "a";
	}
}
