/*
 * Holds the start time, end time and time type of a camera's open window as strings, parsed from
 * JSON and carried between activities as a Parcelable. An absent key leaves its field null, and
 * the three strings go through the parcel in the fixed order start, end, type.
 */
package com.elneto.mibaby.discover.babycamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInfo implements Parcelable{
	
	public String startTime,endTime,timeType;
	
	/**
	 * Absent keys stay null; the strings are stored as given, with no time parsing or checks.
	 */
	public static OpenInfo parse(JSONObject json) throws JSONException{
		OpenInfo info=new OpenInfo();
		if(json.has("start_time")){
			info.setStartTime(json.getString("start_time"));
		}
		if(json.has("end_time")){
			info.setEndTime(json.getString("end_time"));
		}
		if(json.has("time_type")){
			info.setTimeType(json.getString("time_type"));
		}
		return info;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTimeType() {
		return timeType;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 // This order (start, end, type) must match the reads in the private Parcel constructor.
		 dest.writeString(startTime);
         dest.writeString(endTime);
         dest.writeString(timeType);
	}

	public OpenInfo() {
		super();
	}
	
	/**
	 * Private so that parcels are read only through CREATOR.
	 */
	private OpenInfo(Parcel in) {
		super();
		startTime = in.readString();
        endTime = in.readString();
        timeType = in.readString();
	}

	public static final Parcelable.Creator<OpenInfo> CREATOR = new Creator<OpenInfo>() {

		@Override
		public OpenInfo[] newArray(int size) {
			return new OpenInfo[size];
		}

		@Override
		public OpenInfo createFromParcel(Parcel source) {
			return new OpenInfo(source);
		}
	};

}
