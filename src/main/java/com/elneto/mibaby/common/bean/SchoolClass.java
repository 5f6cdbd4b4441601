/*
 * Describes one class of a kindergarten, with its school and the unpaid-bill count "charge". The
 * array parse maps each element through the object parse, and the Parcelable methods write and
 * read the four fields in one fixed order.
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
 * A class of a kindergarten, as a teacher's login and the class lists give it.
 */
public class SchoolClass implements Parcelable {

	public String mId;
	public String mName;
	public String schoolId;
	public int charge;

	public SchoolClass() {
	}

	/** Keys: "class_id" (or "id"), "name", "school_id", "charge" (bills not paid yet). */
	public static SchoolClass parse(JSONObject json) throws JSONException {
		SchoolClass schoolClass = new SchoolClass();
		// "class_id" is preferred over "id", with a null fallback when both are missing.
		schoolClass.mId = json.has("class_id") ? json.getString("class_id") : json.optString("id", null);
		schoolClass.mName = json.optString("name", null);
		schoolClass.schoolId = json.optString("school_id", null);
		// Missing or non-numeric values give 0.
		schoolClass.charge = json.optInt("charge");
		return schoolClass;
	}

	/**
	 * Unlike School's list parse, one non-object element throws and aborts the whole list.
	 */
	public static List<SchoolClass> parse(JSONArray array) throws JSONException {
		List<SchoolClass> classes = new ArrayList<SchoolClass>();
		for (int i = 0; i < array.length(); i++) {
			classes.add(parse(array.getJSONObject(i)));
		}
		return classes;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public int getCharge() {
		return charge;
	}

	public static final Creator<SchoolClass> CREATOR = new Creator<SchoolClass>() {
		@Override
		public SchoolClass createFromParcel(Parcel in) {
			return new SchoolClass(in);
		}

		@Override
		public SchoolClass[] newArray(int size) {
			return new SchoolClass[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The order is mId, mName, schoolId, charge, and the Parcel constructor reads it back the
		// same way.
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(schoolId);
		dest.writeInt(charge);
	}

	/**
	 * Any change to writeToParcel's order must be repeated here.
	 */
	public SchoolClass(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		schoolId = in.readString();
		charge = in.readInt();
	}
}
