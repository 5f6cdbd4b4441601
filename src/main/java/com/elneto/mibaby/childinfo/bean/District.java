/*
 * Parses district entries from JSON and carries them between Android components as a Parcelable.
 * parse(JSONArray) walks the array and hands each object to parse(JSONObject). writeToParcel and
 * the Parcel constructor must handle the three string fields in the same order: districtId,
 * districtName, region.
 */
package com.elneto.mibaby.childinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class District implements Parcelable {
    public String districtId;
    public String districtName;
    public String region;

    public District(){}
    /**
     * Each key is optional, so a missing area_id, area_name or region leaves that field null
     * instead of failing. A failure while reading a present key is caught, and the District is
     * returned as filled so far.
     */
    public static District parse(JSONObject object) {
        District area = new District();

        try {

            if (object.has("area_id")) {
                area.districtId = object.getString("area_id");
            }
            if (object.has("area_name")) {
                area.districtName = object.getString("area_name");
            }
            if (object.has("region")) {
                area.region = object.getString("region");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return area;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(districtId);
        dest.writeString(districtName);
        dest.writeString(region);
    }

    /**
     * The Parcelable contract requires this field; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<District> CREATOR
            = new Parcelable.Creator<District>() {
        public District createFromParcel(Parcel in) {
            return new District(in);
        }

        public District[] newArray(int size) {
            return new District[size];
        }
    };

    public District(Parcel in) {
        districtId = in.readString();
        districtName = in.readString();
        region = in.readString();
    }
    /**
     * A non-object element makes getJSONObject throw, which ends the loop and returns the
     * districts parsed before it. The list may be shorter than the array but is never null, and a
     * null array yields an empty list.
     */
    public static List<District> parse(JSONArray jResult) {
        List<District> districts = new ArrayList<>();
        try {
            for (int i = 0; i < jResult.length(); i++) {
                JSONObject jArea = jResult.getJSONObject(i);
                districts.add(District.parse(jArea));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return districts;
    }
}
