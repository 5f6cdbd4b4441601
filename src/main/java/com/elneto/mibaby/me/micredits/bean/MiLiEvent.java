/*
 * Maps one JSON object, or an array of them, into MiLiEvent holders that can travel between
 * Android components as a Parcelable. The array parse calls the single-object parse once per
 * element. writeToParcel and the Parcel constructor form a pair that must handle the twelve fields
 * in exactly the same order, because a Parcel is read back by position.
 */
package com.elneto.mibaby.me.micredits.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名：MiLiEvent
 * @描述：米粒事件
 */
public class MiLiEvent implements Parcelable {
	public String actionId;		// 货币Id
	public String goodsId;		// 宝贝ID
	/**
	 * Starts as an empty string, so an event built by parse without an "image" key yields ""
	 * rather than null.
	 */
	public String imgUrl = "";	// 货币图片的链接
	public String title;		// 标题
	public String description;	// 描述
	/**
	 * No JSON key fills this field in parse, so it only gets a value through setMiLiNums or from a
	 * Parcel.
	 */
	public String miLiNums;		// 米粒数
	public String use;			// 使用的米币类型
	public String get;			// 得到的米币类型
	public int useNum;			// 使用米币的数量
	public int getNum;			// 得到米币的数量
	public String info;			// 提示
	public int isReal;			// 是否为实体物品
	
	public MiLiEvent() {
		
	}
	
	/**
	 * Each key is copied only when present, so absent keys keep their defaults. Several names
	 * differ from the fields: "from" fills use, "fromNumber" fills useNum, "to" fills get,
	 * "toNumber" fills getNum and "image" fills imgUrl. Any exception is printed and ends the
	 * parse at that key. This includes a null jobj or a "fromNumber" value that getInt cannot read
	 * as a number. Keys checked after the failing one stay unset, but the partly filled event is
	 * still returned.
	 */
	public static MiLiEvent parse(JSONObject jobj) {
		MiLiEvent event = new MiLiEvent();
		try {
			if (jobj.has("goods_id")) {
				event.setGoodsId(jobj.getString("goods_id"));
			}
			if (jobj.has("action_id")) {
				event.setActionId(jobj.getString("action_id"));
			}
			if (jobj.has("title")) {
				event.setTitle(jobj.getString("title"));
			}
			if (jobj.has("description")) {
				event.setDescription(jobj.getString("description"));
			}
			if (jobj.has("image")) {
				event.setImgUrl(jobj.getString("image"));
			}
			if (jobj.has("from")) {
				event.setUse(jobj.getString("from"));
			}
			if (jobj.has("fromNumber")) {
				event.setUseNum(jobj.getInt("fromNumber"));
			}
			if (jobj.has("to")) {
				event.setGet(jobj.getString("to"));
			}
			if (jobj.has("toNumber")) {
				event.setGetNum(jobj.getInt("toNumber"));
			}
			if (jobj.has("info")) {
				event.setInfo(jobj.getString("info"));
			}
			if (jobj.has("is_real")) {
				event.setIsReal(jobj.getInt("is_real"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return event;
	}
	
	/**
	 * A null jarray gives an empty list. If element i is not an object, getJSONObject throws and
	 * the list keeps only elements 0 to i-1.
	 */
	public static List<MiLiEvent> parse(JSONArray jarray) {
		List<MiLiEvent> events = new ArrayList<MiLiEvent>();
		try {
			
			for (int i = 0; i < jarray.length(); i++) {
				events.add(MiLiEvent.parse(jarray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return events;
	}

	public String getActionId() {
		return actionId;
	}

	public String getDescription() {
		return description;
	}

	public String getGet() {
		return get;
	}

	public int getGetNum() {
		return getNum;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getInfo() {
		return info;
	}

	public int getIsReal() {
		return isReal;
	}

	public String getMiLiNums() {
		return miLiNums;
	}

	public String getTitle() {
		return title;
	}

	public String getUse() {
		return use;
	}

	public int getUseNum() {
		return useNum;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGet(String get) {
		this.get = get;
	}

	public void setGetNum(int getNum) {
		this.getNum = getNum;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setIsReal(int isReal) {
		this.isReal = isReal;
	}

	public void setMiLiNums(String miLiNums) {
		this.miLiNums = miLiNums;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public void setUseNum(int useNum) {
		this.useNum = useNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in declaration order. MiLiEvent(Parcel) reads the same sequence, so a new
	 * field must be added at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(actionId);
		dest.writeString(goodsId);
		dest.writeString(imgUrl);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(miLiNums);
		dest.writeString(use);
		dest.writeString(get);
		dest.writeInt(useNum);
		dest.writeInt(getNum);
		dest.writeString(info);
		dest.writeInt(isReal);
	}
	
	public static final Parcelable.Creator<MiLiEvent> CREATOR = new Parcelable.Creator<MiLiEvent>() {
		
		@Override
		public MiLiEvent[] newArray(int size) {
			return new MiLiEvent[size];
		}
		
		@Override
		public MiLiEvent createFromParcel(Parcel source) {
			return new MiLiEvent(source);
		}
	};
	
	/**
	 * Reads values back positionally. Swapping two reads of the same type would silently swap
	 * their values rather than fail.
	 */
	public MiLiEvent(Parcel in) {
		actionId = in.readString();
		goodsId = in.readString();
		imgUrl = in.readString();
		title = in.readString();
		description = in.readString();
		miLiNums = in.readString();
		use = in.readString();
		get = in.readString();
		useNum = in.readInt();
		getNum = in.readInt();
		info = in.readString();
		isReal = in.readInt();
	}
}
