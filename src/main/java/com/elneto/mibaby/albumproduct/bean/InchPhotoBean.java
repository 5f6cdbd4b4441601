/*
 * Holds a name and a portrait string and carries them through Android parcels.
 */
package com.elneto.mibaby.albumproduct.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InchPhotoBean implements Parcelable {

    public String name;
    public String portrait;

    public InchPhotoBean() {
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name is written before portrait, and the Parcel constructor must read them in that same
        // order.
        dest.writeString(this.name);
        dest.writeString(this.portrait);
    }

    public InchPhotoBean(Parcel in) {
        this.name = in.readString();
        this.portrait = in.readString();
    }

    /**
     * Lets Android rebuild the bean through the Parcel constructor.
     */
    public static final Creator<InchPhotoBean> CREATOR = new Creator<InchPhotoBean>() {
        @Override
        public InchPhotoBean createFromParcel(Parcel source) {
            return new InchPhotoBean(source);
        }

        @Override
        public InchPhotoBean[] newArray(int size) {
            return new InchPhotoBean[size];
        }
    };
}
