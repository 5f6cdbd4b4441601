/*
 * Holds one camera device for the camera list: a video SDK camera object, class, school and child
 * records, access flags, an optional open window and a live type. parse(JSONObject) fills it from
 * the server's JSON, reading every key as optional, and parse(JSONArray) builds a list from an
 * array. It is a Parcelable so CameraListAdapter can pass it to the player activities; the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.elneto.mibaby.discover.babycamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.bean.ClassInfo;
import com.elneto.mibaby.common.bean.School;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements Parcelable{
	public EZCameraInfo cameraInfo ;
	public String cameraId; 
	public String deviceId;
	public int status;
	public String deviceName;
	public String location;
	public String authority;
	public int type;
	public ClassInfo classInfo;
	public School schoolInfo ;
	public List<ChildInfo> childInfos;
	public boolean buyOnline;
	public OpenInfo openInfo;
	public int liveType;//直播类型 liveType=1为阿里云，其他为萤石云
	
	
	/**
	 * Nested objects are created up front so parse can call getCameraInfo().setX without null
	 * checks; openInfo is left null, which the adapter shows as a closed time slot.
	 */
	public DeviceInfo() {
		cameraInfo=new EZCameraInfo();
		classInfo=new ClassInfo();
		schoolInfo=new School();
		childInfos=new ArrayList<ChildInfo>();
	}
	
	/**
	 * The read order must match writeToParcel exactly: four Parcelables, the child list, three
	 * strings, a byte, an int, two strings, then two ints; changing either side alone shifts every
	 * later field.
	 */
	public DeviceInfo(Parcel source) {
        cameraInfo = source.readParcelable(EZCameraInfo.class
                .getClassLoader());
        openInfo = source.readParcelable(OpenInfo.class
                .getClassLoader());
        classInfo = source.readParcelable(ClassInfo.class
                .getClassLoader());
        schoolInfo = source.readParcelable(School.class
                .getClassLoader());
        childInfos=source.createTypedArrayList(ChildInfo.CREATOR);
        location = source.readString();
        authority = source.readString();
        deviceName = source.readString();
        // The boolean travels as one byte, where any non-zero value reads back as true.
        buyOnline = (source.readByte() != 0);
        type = source.readInt();
        
        cameraId = source.readString();
        
        deviceId = source.readString();
        
        status = source.readInt();
        
        liveType = source.readInt();
	}
	
	/**
	 * Each key is optional and an absent key keeps the constructor default; a present key of the
	 * wrong JSON type throws JSONException.
	 */
	public static DeviceInfo parse(JSONObject json) throws JSONException{
		DeviceInfo info=new DeviceInfo();
		if(json.has("device_serial")){
			info.getCameraInfo().setDeviceSerial(json.getString("device_serial"));
		}
		// Both "deviceName" and "camera_type" set the camera name; when both are present,
		// "camera_type" is read later and its value is kept.
		if(json.has("deviceName")){
			info.getCameraInfo().setCameraName(json.getString("deviceName"));
		}
		if(json.has("device_id")){
			info.setDeviceId(json.getString("device_id"));
		}
		if(json.has("camera_type")){
			info.getCameraInfo().setCameraName(json.getString("camera_type"));
		}
		if(json.has("cameraId")){
			info.setCameraId(json.getString("cameraId"));
		}
		if(json.has("cameraNo")){
			info.getCameraInfo().setCameraNo(json.getInt("cameraNo"));
		}
		if(json.has("picUrl")){
			info.getCameraInfo().setCameraCover(json.getString("picUrl"));
		}
		if(json.has("status")){
			info.setStatus(json.getInt("status"));
		}
		// "device_name" fills this object's own deviceName, which is what the adapter displays,
		// separate from the camera name above.
		if(json.has("device_name")){
			info.setDeviceName(json.getString("device_name"));
		}
		if(json.has("location")){
			info.setLocation(json.getString("location"));
		}
		if(json.has("authority")){
			info.setAuthority(json.getString("authority"));
		}
		if(json.has("classinfo")){
			info.setClassInfo(ClassInfo.parse(json.getJSONObject("classinfo")));
		}
		if(json.has("childinfo")){
			info.setChildInfos(ChildInfo.parse(json.getJSONArray("childinfo")));
		}
		if(json.has("openinfo")){
			info.setOpenInfo(OpenInfo.parse(json.getJSONObject("openinfo")));
		}
		if(json.has("schoolinfo")){
			info.setSchoolInfo(School.parse(json.getJSONObject("schoolinfo")));
		}
		if(json.has("buy_online")){
			// Only the string "1" turns buying online on; any other value leaves it false.
			info.setBuyOnline(("1".equals(json.getString("buy_online")))?true:false);
		}
		if(json.has("type")){
			info.setType(json.getInt("type"));
		}
		// The "isal" key supplies liveType, which the adapter uses to choose between the two
		// players.
		if(json.has("isal")){
			info.setLiveType(json.getInt("isal"));
		}
		return info;
	} 
	
	/**
	 * Builds one DeviceInfo per array element, in order; an element that is not a JSON object
	 * throws and no list is returned.
	 */
	public static List<DeviceInfo> parse(JSONArray array) throws JSONException{
		List<DeviceInfo> list=new ArrayList<DeviceInfo>();
		DeviceInfo info=null;
		for(int i=0;i<array.length();i++){
			info=new DeviceInfo();
			info=parse(array.getJSONObject(i));
			if(info!=null)
				list.add(info);
		}
		return list;
	}


	public String getAuthority() {
		return authority;
	}


	public String getCameraId() {
		return cameraId;
	}


	public EZCameraInfo getCameraInfo() {
		return cameraInfo;
	}


	public List<ChildInfo> getChildInfos() {
		return childInfos;
	}


	public ClassInfo getClassInfo() {
		return classInfo;
	}


	public String getDeviceId() {
		return deviceId;
	}


	public String getDeviceName() {
		return deviceName;
	}


	public int getLiveType() {
		return liveType;
	}


	public String getLocation() {
		return location;
	}


	public OpenInfo getOpenInfo() {
		return openInfo;
	}


	public School getSchoolInfo() {
		return schoolInfo;
	}


	public int getStatus() {
		return status;
	}


	public int getType() {
		return type;
	}


	public boolean isBuyOnline() {
		return buyOnline;
	}


	public void setAuthority(String authority) {
		this.authority = authority;
	}


	public void setBuyOnline(boolean buyOnline) {
		this.buyOnline = buyOnline;
	}


	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}


	public void setCameraInfo(EZCameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}


	public void setChildInfos(List<ChildInfo> childInfos) {
		this.childInfos = childInfos;
	}


	public void setClassInfo(ClassInfo classInfo) {
		this.classInfo = classInfo;
	}


	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}


	public void setLiveType(int liveType) {
		this.liveType = liveType;
	}


	public void setLocation(String location) {
		this.location = location;
	}


	public void setOpenInfo(OpenInfo openInfo) {
		this.openInfo = openInfo;
	}


	public void setSchoolInfo(School schoolInfo) {
		this.schoolInfo = schoolInfo;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public void setType(int type) {
		this.type = type;
	}


	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable also accepts null, so a null openInfo is read back as null by the Parcel
		// constructor.
		dest.writeParcelable(cameraInfo, flags);
        dest.writeParcelable(openInfo, flags);
        dest.writeParcelable(classInfo, flags);
        dest.writeParcelable(schoolInfo, flags);
        dest.writeTypedList(childInfos);
        dest.writeString(location);
        dest.writeString(authority);
        dest.writeString(deviceName);
        dest.writeByte((byte) (buyOnline ? 1 : 0));     
        dest.writeInt(type);
        dest.writeString(cameraId);
        dest.writeString(deviceId);
        dest.writeInt(status);
        dest.writeInt(liveType);
	}
	
	/**
	 * Parcel uses this creator to rebuild entries, for example when an activity reads "deviceInfo"
	 * out of its Bundle.
	 */
	public static final Parcelable.Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}

		@Override
		public DeviceInfo createFromParcel(Parcel source) {
			return new DeviceInfo(source);
		}
	};
}
