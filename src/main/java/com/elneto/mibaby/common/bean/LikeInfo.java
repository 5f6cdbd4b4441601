/*
 * Holds one user who liked a post. parse builds the list from a JSON array, and the type travels
 * between screens as a Parcelable whose CREATOR reads the three strings back in the order
 * writeToParcel wrote them.
 */
package com.elneto.mibaby.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Someone who liked a post: user id, name and portrait ("user_id", "name", "user_portrait").
 */
public class LikeInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public String likeId;
	public String mName;
	public String imgUrl;

	public LikeInfo() {
	}

	public static ArrayList<LikeInfo> parse(JSONArray array) throws JSONException {
		ArrayList<LikeInfo> likes = new ArrayList<LikeInfo>();
		for (int i = 0; i < array.length(); i++) {
			// A non-object element makes getJSONObject throw, which ends the parse and loses the
			// whole list.
			JSONObject json = array.getJSONObject(i);
			LikeInfo info = new LikeInfo();
			// A missing key leaves null instead of an empty string.
			info.likeId = json.optString("user_id", null);
			info.mName = json.optString("name", null);
			info.imgUrl = json.optString("user_portrait", null);
			likes.add(info);
		}
		return likes;
	}

	public String getLikeId() {
		return likeId;
	}

	/**
	 * Sets likeId, the field getLikeId returns.
	 */
	public void setId(String id) {
		likeId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public static final Creator<LikeInfo> CREATOR = new Creator<LikeInfo>() {
		@Override
		public LikeInfo createFromParcel(Parcel in) {
			LikeInfo info = new LikeInfo();
			// Same order as writeToParcel: likeId, mName, imgUrl.
			info.likeId = in.readString();
			info.mName = in.readString();
			info.imgUrl = in.readString();
			return info;
		}

		@Override
		public LikeInfo[] newArray(int size) {
			return new LikeInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Changing this order requires the same change in CREATOR.createFromParcel.
		dest.writeString(likeId);
		dest.writeString(mName);
		dest.writeString(imgUrl);
	}
}
