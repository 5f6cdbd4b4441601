/*
 * Holds one collected health entry as public fields, each with a getter and setter: child and
 * health ids, a creation date string, a portrait reference, a real name and an integer
 * temperature. The temperature is an int, so it holds whole numbers only.
 */
package com.elneto.mibaby.epidemicSituation;

public class CollectBean {
    public String child_id;
    public String create_date;
    public String health_id;
    public String portrait_oss;
    public String real_name;
    public int templerature;

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getHealth_id() {
        return health_id;
    }

    public void setHealth_id(String health_id) {
        this.health_id = health_id;
    }

    public String getPortrait_oss() {
        return portrait_oss;
    }

    public void setPortrait_oss(String portrait_oss) {
        this.portrait_oss = portrait_oss;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getTemplerature() {
        return templerature;
    }

    public void setTemplerature(int templerature) {
        this.templerature = templerature;
    }
}
