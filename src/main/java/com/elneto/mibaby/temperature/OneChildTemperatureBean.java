/*
 * Holds one temperature record for a child in public fields, with getters and setters that only
 * read or assign them and do no checking or conversion. temperature and create_time are stored as
 * strings, while id and status are ints that stay 0 when they are never set. Nothing in
 * MeasureTemplate builds or reads this type.
 */
package com.elneto.mibaby.temperature;

public class OneChildTemperatureBean {
    public String child_id;
    public String class_id;
    public String school_id;
    /**
     * Stored as text, so a value keeps the exact format it was set with, such as "36.5".
     */
    public String temperature;
    public String create_user;
    public int status;
    public String create_time;
    /**
     * Numeric record id, separate from the string temp_id; the class keeps no link between the
     * two.
     */
    public int id;
    public String temp_id;
    

    public String getChild_id() {
        return child_id;
    }
    public String getClass_id() {
        return class_id;
    }
    public String getCreate_time() {
        return create_time;
    }
    public String getCreate_user() {
        return create_user;
    }
    public int getId() {
        return id;
    }
    public String getSchool_id() {
        return school_id;
    }
    public int getStatus() {
        return status;
    }
    public String getTemp_id() {
        return temp_id;
    }
    public String getTemperature() {
        return temperature;
    }
    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }
    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setTemp_id(String temp_id) {
        this.temp_id = temp_id;
    }
    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
