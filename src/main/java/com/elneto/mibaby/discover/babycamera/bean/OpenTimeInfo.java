/*
 * Maps a JSON object keyed "1" to "7" onto seven weekday string fields, Monday through Sunday, and
 * is Serializable so it can travel through Java serialization.
 */
package com.elneto.mibaby.discover.babycamera.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenTimeInfo implements Serializable{
	/**
	 * Staturday holds the value for key "6"; each field stays null when its key is missing.
	 */
	public String Monday,Tuesday,Wednesday,Thursday,Friday,Staturday,Sunday;
	
	/**
	 * Key numbers map to weekdays in order starting from Monday, so {"3":"x","7":"y"} sets
	 * Wednesday to "x" and Sunday to "y" and leaves the other five null.
	 */
	public static OpenTimeInfo parse(JSONObject json) throws JSONException{
		OpenTimeInfo info=new OpenTimeInfo();
		if(json.has("1")){
			info.setMonday(json.getString("1"));
		}
		if(json.has("2")){
			info.setTuesday(json.getString("2"));
		}
		if(json.has("3")){
			info.setWednesday(json.getString("3"));
		}
		if(json.has("4")){
			info.setThursday(json.getString("4"));
		}
		if(json.has("5")){
			info.setFriday(json.getString("5"));
		}
		if(json.has("6")){
			info.setStaturday(json.getString("6"));
		}
		if(json.has("7")){
			info.setSunday(json.getString("7"));
		}
		return info;
	}


	public String getFriday() {
		return Friday;
	}


	public String getMonday() {
		return Monday;
	}


	public String getStaturday() {
		return Staturday;
	}


	public String getSunday() {
		return Sunday;
	}


	public String getThursday() {
		return Thursday;
	}


	public String getTuesday() {
		return Tuesday;
	}


	public String getWednesday() {
		return Wednesday;
	}


	public void setFriday(String friday) {
		Friday = friday;
	}


	public void setMonday(String monday) {
		Monday = monday;
	}


	public void setStaturday(String staturday) {
		Staturday = staturday;
	}


	public void setSunday(String sunday) {
		Sunday = sunday;
	}


	public void setThursday(String thursday) {
		Thursday = thursday;
	}


	public void setTuesday(String tuesday) {
		Tuesday = tuesday;
	}


	public void setWednesday(String wednesday) {
		Wednesday = wednesday;
	}
	
	
}
