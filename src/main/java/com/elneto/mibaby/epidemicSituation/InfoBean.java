/*
 * Holds one health-report record as plain fields: text values such as the creation time, address,
 * temperature, region, name, class name and school name, plus integer values for the rest. Each
 * field has a getter and setter that only read or assign it, with no validation or conversion. The
 * fields are public, so callers can skip the accessors and read or write them directly with the
 * same effect.
 */
package com.elneto.mibaby.epidemicSituation;

public class InfoBean {

    /**
     * Uninitialized String fields start as null, so callers must check them before calling string
     * methods such as equals.
     */
    public String create_time;
    /**
     * Integer fields start at 0 until a setter or direct assignment changes them, so an unset
     * value cannot be told apart from a stored 0.
     */
    public int leave_residence;
    public String arrive_other_regions;
    public String address;
    public int is_retire;
    /**
     * The temperature is kept as text and is never parsed, so any formatting or numeric checks
     * fall to the caller.
     */
    public String temperature;
    public String region;
    public int fever;
    public int native_place;
    public int is_quarantine;
    public int arrive_in_wuhan;
    public String name;
    public String class_name;
    public String school_name;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getLeave_residence() {
        return leave_residence;
    }

    public void setLeave_residence(int leave_residence) {
        this.leave_residence = leave_residence;
    }

    public String getArrive_other_regions() {
        return arrive_other_regions;
    }

    public void setArrive_other_regions(String arrive_other_regions) {
        this.arrive_other_regions = arrive_other_regions;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_retire() {
        return is_retire;
    }

    public void setIs_retire(int is_retire) {
        this.is_retire = is_retire;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getFever() {
        return fever;
    }

    public void setFever(int fever) {
        this.fever = fever;
    }

    public int getNative_place() {
        return native_place;
    }

    public void setNative_place(int native_place) {
        this.native_place = native_place;
    }

    public int getIs_quarantine() {
        return is_quarantine;
    }

    public void setIs_quarantine(int is_quarantine) {
        this.is_quarantine = is_quarantine;
    }

    public int getArrive_in_wuhan() {
        return arrive_in_wuhan;
    }

    public void setArrive_in_wuhan(int arrive_in_wuhan) {
        this.arrive_in_wuhan = arrive_in_wuhan;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }
}
