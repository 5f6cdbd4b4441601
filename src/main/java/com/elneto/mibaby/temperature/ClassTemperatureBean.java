/*
 * Holds one entry of the class temperature list, filled by Gson. Gson maps JSON keys to fields by
 * name, so the field names must match the server's keys. ClassTemperatureActivity shows the
 * warning icon when warning is nonzero, and passes class_id and class_name on when a class is
 * opened.
 */
package com.elneto.mibaby.temperature;

public class ClassTemperatureBean {
    public long class_group_id;

    public String class_id;

    public String class_name;
    public int warning;

    public long getClass_group_id() {
        return class_group_id;
    }

    public void setClass_group_id(long class_group_id) {
        this.class_group_id = class_group_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }
}
