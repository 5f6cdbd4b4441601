/*
 * Holds one child's latest temperature reading as six strings. Gson fills it from the class list
 * response, and it is passed between screens. Parcelable writes and reads the fields in one fixed
 * order, and Serializable lets a list of beans travel as a Serializable intent extra.
 */
package com.elneto.mibaby.temperature;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Gson maps these public fields by name by default, so each name must match its JSON key.
 */
public class ChildTemperatureBean implements Parcelable,Serializable {

    public String child_id;
    public String child_name;
    public String child_portrait;
    /**
     * Kept as text; the list screen treats "" as no reading and otherwise parses it as a float.
     */
    public String temperature;
    public String temperature_time;
    public String temperature_record_id;

    /**
     * Lets Gson and callers start from an empty bean.
     */
    public ChildTemperatureBean(){

    }

    public String getChild_id() {
        return child_id;
    }

    public String getChild_name() {
        return child_name;
    }

    public String getChild_portrait() {
        return child_portrait;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTemperature_record_id() {
        return temperature_record_id;
    }

    public String getTemperature_time() {
        return temperature_time;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public void setChild_portrait(String child_portrait) {
        this.child_portrait = child_portrait;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTemperature_record_id(String temperature_record_id) {
        this.temperature_record_id = temperature_record_id;
    }

    public void setTemperature_time(String temperature_time) {
        this.temperature_time = temperature_time;
    }

    /**
     * Android looks up this CREATOR to rebuild beans from a Parcel; newArray sizes arrays for
     * typed-array reads.
     */
    public static final Parcelable.Creator<ChildTemperatureBean> CREATOR
            = new Parcelable.Creator<ChildTemperatureBean>(){

        @Override
        public ChildTemperatureBean createFromParcel(Parcel parcel) {
            return new ChildTemperatureBean(parcel);
        }

        @Override
        public ChildTemperatureBean[] newArray(int i) {
            return new ChildTemperatureBean[i];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // This write order must match the reads in the Parcel constructor.
        parcel.writeString(child_id);
        parcel.writeString(child_name);
        parcel.writeString(child_portrait);
        parcel.writeString(temperature);
        parcel.writeString(temperature_time);
        parcel.writeString(temperature_record_id);
    }

    public ChildTemperatureBean(Parcel parcel) {
        super();
        // Reads in write order; changing one side alone shifts every later field into the wrong
        // slot.
        child_id = parcel.readString();
        child_name = parcel.readString();
        child_portrait = parcel.readString();
        temperature = parcel.readString();
        temperature_time = parcel.readString();
        temperature_record_id = parcel.readString();


    }

}
