package com.elneto.mibaby.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 点赞的人：用户 ID、名字、头像。
 */
public class LikeInfo implements Parcelable, Serializable {
    public String likeId;
    public String mName;
    public String imgUrl;

    public LikeInfo() {
    }

    public String getLikeId() {
        return likeId;
    }

    public void setId(String likeId) {
        this.likeId = likeId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /** [{"user_id", "name", "user_portrait"}, …]，缺的字段为 null。 */
    public static List<LikeInfo> parse(JSONArray array) throws JSONException {
        List<LikeInfo> list = new ArrayList<LikeInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            LikeInfo info = new LikeInfo();
            info.likeId = o.optString("user_id", null);
            info.mName = o.optString("name", null);
            info.imgUrl = o.optString("user_portrait", null);
            list.add(info);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(likeId);
        dest.writeString(mName);
        dest.writeString(imgUrl);
    }

    public static final Creator<LikeInfo> CREATOR = new Creator<LikeInfo>() {
        @Override
        public LikeInfo createFromParcel(Parcel in) {
            LikeInfo info = new LikeInfo();
            info.likeId = in.readString();
            info.mName = in.readString();
            info.imgUrl = in.readString();
            return info;
        }

        @Override
        public LikeInfo[] newArray(int size) {
            return new LikeInfo[size];
        }
    };
}
