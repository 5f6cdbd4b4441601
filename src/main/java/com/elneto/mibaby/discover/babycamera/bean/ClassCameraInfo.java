/*
 * Parses a JSON object into an access token and a list of DeviceInfo entries, handing the
 * "devices" array to DeviceInfo.parse.
 */
package com.elneto.mibaby.discover.babycamera.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassCameraInfo {
	
	public String accessToken;
	public List<DeviceInfo> deviceInfos;
	
	
	/**
	 * The list starts empty, so getDeviceInfos returns an empty list, not null, when the JSON has
	 * no "devices" key.
	 */
	public ClassCameraInfo() {
		deviceInfos=new ArrayList<DeviceInfo>();
	}
	
	/**
	 * A missing key leaves its default (token null, empty list); a key holding the wrong JSON type
	 * throws JSONException.
	 */
	public static ClassCameraInfo parse(JSONObject json) throws JSONException{
		ClassCameraInfo info=new ClassCameraInfo();
		if(json.has("accessToken")){
			info.setAccessToken(json.getString("accessToken"));
		}
		if(json.has("devices")){
			JSONArray array=json.getJSONArray("devices");
			info.setDeviceInfos(DeviceInfo.parse(array));
		}
		return info;
	}


	public String getAccessToken() {
		return accessToken;
	}


	public List<DeviceInfo> getDeviceInfos() {
		return deviceInfos;
	}


	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}


	public void setDeviceInfos(List<DeviceInfo> deviceInfos) {
		this.deviceInfos = deviceInfos;
	}
	
	

}
