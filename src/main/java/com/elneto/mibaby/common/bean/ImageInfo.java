/*
 * Describes one image in one of two forms. It is either a server image (id, address, thumbnail,
 * size) or a local file waiting for upload (path, batch, compression, md5s, upload state). Each
 * static parse method builds instances from one kind of server answer and fills only the fields
 * that answer carries. parseUpload and parseExist reuse mId, name and compressedMd5 as match keys.
 * Instances travel between screens as a Parcelable, where writeToParcel and the Parcel constructor
 * share one field order, and they can also be serialized.
 */
package com.elneto.mibaby.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image: its server id and address, or a local file waiting for upload (batch, compression,
 * md5 and upload state as the upload tables keep them).
 */
public class ImageInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public String mId;
	public String mUrl;
	public String mThumbUrl;
	public String mLocalPath;
	public String editUrl;
	public String batchId;
	public String entityId;
	public int uploadType;
	public int upLoadState;
	public String time;
	public String name;
	public String originalMd5;
	public String compressedMd5;
	public String compressPath;
	public boolean compressed;
	public int size;
	public int width;
	public int height;
	public boolean portrait;
	public boolean selected;

	public ImageInfo() {
	}

	/** An image of the server: "image_id" (or "id"), "url", "thumb_url", "image_width", "image_height". */
	public static ImageInfo parse(JSONObject json) throws JSONException {
		ImageInfo info = new ImageInfo();
		// "image_id" is preferred over "id". When neither key exists, mId stays null, because the
		// null fallback replaces optString's empty-string default.
		info.mId = json.has("image_id") ? json.getString("image_id") : json.optString("id", null);
		info.mUrl = json.optString("url", null);
		info.mThumbUrl = json.optString("thumb_url", null);
		// optInt gives 0 when a size is missing or not numeric, so 0 means the size is unknown.
		info.width = json.optInt("image_width");
		info.height = json.optInt("image_height");
		return info;
	}

	/** Elements are image objects, or bare addresses. */
	public static ArrayList<ImageInfo> parseDynamic(JSONArray array) throws JSONException {
		ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
		for (int i = 0; i < array.length(); i++) {
			Object item = array.get(i);
			// Whole objects go through parse. Anything else is taken as a bare address.
			if (item instanceof JSONObject) {
				list.add(parse((JSONObject) item));
			} else {
				ImageInfo info = new ImageInfo();
				// String.valueOf turns a number 5 into "5", and a JSON null element into the text
				// "null".
				info.mUrl = String.valueOf(item);
				list.add(info);
			}
		}
		return list;
	}

	public static ArrayList<ImageInfo> parseCookClassTable(JSONArray array) throws JSONException {
		// Parses exactly like parseDynamic, accepting both object and bare-address elements.
		return parseDynamic(array);
	}

	/**
	 * The upload answer maps each sent "client_image_id" to the server's "image_id": the local id
	 * is kept as the id, the server's as the name.
	 */
	public static List<ImageInfo> parseUpload(JSONArray array) throws JSONException {
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws on an element that is not an object, and that ends the whole
			// parse.
			JSONObject json = array.getJSONObject(i);
			ImageInfo info = new ImageInfo();
			// Example: {"client_image_id":"c1","image_id":"s9"} gives mId "c1" and name "s9". The
			// caller can match "c1" to its own record.
			info.mId = json.optString("client_image_id", null);
			info.name = json.optString("image_id", null);
			list.add(info);
		}
		return list;
	}

	/** The compressed md5s of images the server has already. */
	public static List<ImageInfo> parseExist(JSONArray array) throws JSONException {
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		for (int i = 0; i < array.length(); i++) {
			ImageInfo info = new ImageInfo();
			// Each element is one md5 string, and every other field keeps its default.
			info.compressedMd5 = array.getString(i);
			list.add(info);
		}
		return list;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/** The thumbnail's address, or the image's own when the server gave none. */
	public String getThumbUrl() {
		// Only null falls back to mUrl. An empty thumb_url string is returned as it is.
		return mThumbUrl != null ? mThumbUrl : mUrl;
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public void setLocalPath(String localPath) {
		mLocalPath = localPath;
	}

	/** The local file as an address the image loader takes. */
	public String getPrefixLocalPath() {
		return "file://" + mLocalPath;
	}

	public void setEditUrl(String editUrl) {
		this.editUrl = editUrl;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	public int getUpLoadState() {
		return upLoadState;
	}

	public void setUpLoadState(int upLoadState) {
		this.upLoadState = upLoadState;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOriginalMd5() {
		return originalMd5;
	}

	public void setOriginalMd5(String originalMd5) {
		this.originalMd5 = originalMd5;
	}

	public String getCompressedMd5() {
		return compressedMd5;
	}

	public void setCompressedMd5(String compressedMd5) {
		this.compressedMd5 = compressedMd5;
	}

	public String getCompressPath() {
		return compressPath;
	}

	public void setCompressPath(String compressPath) {
		this.compressPath = compressPath;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isPortrait() {
		return portrait;
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Rebuilds instances from a Parcel, as getParcelableArrayListExtra does in ShowImage.
	 */
	public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
		@Override
		public ImageInfo createFromParcel(Parcel in) {
			return new ImageInfo(in);
		}

		@Override
		public ImageInfo[] newArray(int size) {
			return new ImageInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/** The constructor from Parcel reads the fields back in this order. */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mUrl);
		dest.writeString(mThumbUrl);
		dest.writeString(mLocalPath);
		dest.writeString(editUrl);
		dest.writeString(batchId);
		dest.writeString(entityId);
		dest.writeInt(uploadType);
		dest.writeInt(upLoadState);
		dest.writeString(time);
		dest.writeString(name);
		dest.writeString(originalMd5);
		dest.writeString(compressedMd5);
		dest.writeString(compressPath);
		// Booleans are written as 1 or 0 ints.
		dest.writeInt(compressed ? 1 : 0);
		dest.writeInt(size);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(portrait ? 1 : 0);
		dest.writeInt(selected ? 1 : 0);
	}

	/**
	 * Must read in exactly the order writeToParcel writes. A new field has to go in at the same
	 * place in both methods, or every later field shifts.
	 */
	public ImageInfo(Parcel in) {
		mId = in.readString();
		mUrl = in.readString();
		mThumbUrl = in.readString();
		mLocalPath = in.readString();
		editUrl = in.readString();
		batchId = in.readString();
		entityId = in.readString();
		uploadType = in.readInt();
		upLoadState = in.readInt();
		time = in.readString();
		name = in.readString();
		originalMd5 = in.readString();
		compressedMd5 = in.readString();
		compressPath = in.readString();
		// Any value other than 1 reads as false.
		compressed = in.readInt() == 1;
		size = in.readInt();
		width = in.readInt();
		height = in.readInt();
		portrait = in.readInt() == 1;
		selected = in.readInt() == 1;
	}
}
