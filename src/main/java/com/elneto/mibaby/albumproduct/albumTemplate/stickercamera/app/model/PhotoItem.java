/*
 * A photo entry for a picker or list, holding an image URI, a capture time and the flags checked
 * and uploaded. It can be passed between Android components as a Parcelable, and it sorts with
 * newer dates first.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoItem implements Parcelable, Comparable<PhotoItem> {

	/**
	 * Only imageUri and date are written, so checked, uploaded and dateStr come back as false or
	 * null after a round trip through a Parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.imageUri);
		dest.writeLong(this.date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {

		@Override
		public PhotoItem[] newArray(int size) {
			return new PhotoItem[size];
		}

		@Override
		public PhotoItem createFromParcel(Parcel source) {

			return new PhotoItem(source);
		}
	};

	public String imageUri;
    public boolean checked;
    public boolean uploaded;
    public long date;
    public String dateStr;
    
    
	public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

	public PhotoItem(String imageUri, long time) {
		super();
		this.imageUri = imageUri;
		this.date = time;
		uploaded = false;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getDateStr() {
		return this.dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr=dateStr;
	}

	/**
	 * Orders by descending date. When this.date is 5 and another's is 3, the result is -1, so this
	 * item sorts first. A null argument gives 1.
	 */
	@Override
	public int compareTo(PhotoItem another) {
		if (another == null)
			return 1;
		return another.getDate() < this.date ? -1 : (another.getDate() == this.date ? 0 : 1);
	}
	
	/**
	 * Fields must be read in the same order writeToParcel writes them, string first and then long.
	 */
	public PhotoItem(Parcel in){
		this.imageUri = in.readString();
		this.date = in.readLong();
		}
}
