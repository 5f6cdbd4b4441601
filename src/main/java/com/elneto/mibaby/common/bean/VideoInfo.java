/*
 * Describes one video: its local file and cover image, md5, size and length, and its batch and
 * upload state. It is passed between screens as a Parcelable, with the same field order in
 * writeToParcel and the Parcel constructor, and it can also be serialized. There is no parsing
 * here; callers fill it through setters or the public fields.
 */
package com.elneto.mibaby.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A video to upload or shown: its local file and cover image, size and length as sent to the
 * server, and its place in an upload batch.
 */
public class VideoInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public String videoId;
	public String itemId;
	public String batchId;
	public String videoName;
	public String localPath;
	public String imagePath;
	public String md5;
	/**
	 * size and length are strings, kept in whatever form the caller stores them. Nothing here
	 * converts or checks them.
	 */
	public String size;
	public String length;
	public int upLoadState;
	public int uploadType;

	public VideoInfo() {
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public int getUpLoadState() {
		return upLoadState;
	}

	public void setUpLoadState(int upLoadState) {
		this.upLoadState = upLoadState;
	}

	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/** The constructor from Parcel reads the fields back in this order. */
	public void writeToParcel(Parcel dest, int flags) {
		// The nine strings come first and the two ints last. The Parcel constructor must mirror
		// this exact order.
		dest.writeString(videoId);
		dest.writeString(itemId);
		dest.writeString(batchId);
		dest.writeString(videoName);
		dest.writeString(localPath);
		dest.writeString(imagePath);
		dest.writeString(md5);
		dest.writeString(size);
		dest.writeString(length);
		dest.writeInt(upLoadState);
		dest.writeInt(uploadType);
	}

	/**
	 * Reads in writeToParcel's order. A mismatch would put, for example, md5 into size with no
	 * error raised.
	 */
	public VideoInfo(Parcel in) {
		videoId = in.readString();
		itemId = in.readString();
		batchId = in.readString();
		videoName = in.readString();
		localPath = in.readString();
		imagePath = in.readString();
		md5 = in.readString();
		size = in.readString();
		length = in.readString();
		// The ints are read last because they were written after all the strings.
		upLoadState = in.readInt();
		uploadType = in.readInt();
	}
}
