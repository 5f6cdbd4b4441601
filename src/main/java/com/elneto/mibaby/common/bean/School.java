/*
 * Describes a kindergarten and the features it has switched on. parse reads one JSON object, and
 * the array overload collects many while skipping bad entries. The type travels as a Parcelable:
 * the three strings go first, then the six flags as one boolean array whose positions the Parcel
 * constructor unpacks in the same order.
 */
package com.elneto.mibaby.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kindergarten: id, name, its chat group, and the features it has switched on. A flag is on
 * only when the server sends 1.
 */
public class School implements Parcelable {

	public String mId;
	public String mName;
	public String hxSchoolGroupId;
	public boolean haveCamera;
	public boolean showVoice;
	public boolean showTemp;
	public boolean showConsensus;
	public boolean canGroupChat;
	public boolean canShowPay;

	public School() {
	}

	/** Keys: "school_id" (or "id"), "name", "group_id", "show_camera", "open_voice", "open_temp", "open_consensus", "open_group_chat", "open_pay". */
	public static School parse(JSONObject json) throws JSONException {
		School school = new School();
		// "school_id" wins over "id". With neither key, mId is null.
		school.mId = json.has("school_id") ? json.getString("school_id") : json.optString("id", null);
		school.mName = json.optString("name", null);
		school.hxSchoolGroupId = json.optString("group_id", null);
		// optInt gives 0 for a missing key, so a flag is off unless the server sends it. A numeric
		// string "1" also counts, because optInt converts it, while 2 or "yes" means off.
		school.haveCamera = json.optInt("show_camera") == 1;
		school.showVoice = json.optInt("open_voice") == 1;
		school.showTemp = json.optInt("open_temp") == 1;
		school.showConsensus = json.optInt("open_consensus") == 1;
		school.canGroupChat = json.optInt("open_group_chat") == 1;
		school.canShowPay = json.optInt("open_pay") == 1;
		return school;
	}

	/** A school that can't be read is left out. */
	public static List<School> parse(JSONArray array) {
		List<School> schools = new ArrayList<School>();
		for (int i = 0; i < array.length(); i++) {
			// The try sits inside the loop so one bad element is skipped and the rest are still
			// read. For example, [school, 5, school] gives two schools.
			try {
				schools.add(parse(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return schools;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	/**
	 * Returns the same value as getId.
	 */
	public String getmId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Returns the same value as getName.
	 */
	public String getmName() {
		return mName;
	}

	public String getHXSchoolGroupId() {
		return hxSchoolGroupId;
	}

	public void setHXSchoolGroupId(String hxSchoolGroupId) {
		this.hxSchoolGroupId = hxSchoolGroupId;
	}

	public boolean isHaveCamera() {
		return haveCamera;
	}

	public void setHaveCamera(boolean haveCamera) {
		this.haveCamera = haveCamera;
	}

	public boolean isShowVoice() {
		return showVoice;
	}

	public void setShowVoice(boolean showVoice) {
		this.showVoice = showVoice;
	}

	public boolean isShowTemp() {
		return showTemp;
	}

	public void setShowTemp(boolean showTemp) {
		this.showTemp = showTemp;
	}

	public boolean isShowConsensus() {
		return showConsensus;
	}

	public void setShowConsensus(boolean showConsensus) {
		this.showConsensus = showConsensus;
	}

	public boolean isCanGroupChat() {
		return canGroupChat;
	}

	public boolean isCanShowPay() {
		return canShowPay;
	}

	public static final Creator<School> CREATOR = new Creator<School>() {
		@Override
		public School createFromParcel(Parcel in) {
			return new School(in);
		}

		@Override
		public School[] newArray(int size) {
			return new School[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/** The constructor from Parcel reads the fields back in this order. */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(hxSchoolGroupId);
		// The order here fixes the indices 0 to 5 that the Parcel constructor reads.
		dest.writeBooleanArray(new boolean[] { haveCamera, showVoice, showTemp, showConsensus, canGroupChat, canShowPay });
	}

	public School(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		hxSchoolGroupId = in.readString();
		// The array must have exactly the length that was written, 6, because readBooleanArray
		// fails on a size mismatch.
		boolean[] flags = new boolean[6];
		in.readBooleanArray(flags);
		haveCamera = flags[0];
		showVoice = flags[1];
		showTemp = flags[2];
		showConsensus = flags[3];
		canGroupChat = flags[4];
		canShowPay = flags[5];
	}
}
