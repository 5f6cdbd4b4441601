/*
 * Holds one person's health record for a day as public fields, each with a matching getter and
 * setter: child and health ids, an integer submit flag, a portrait reference, a real name, an
 * integer temperature and a user id.
 */
package com.elneto.mibaby.epidemicSituation;

public class ClassHelthBean {
    public String child_id;
    public String health_id;
    public int is_submit;
    public String portrait_oss;
    public String real_name;
    /**
     * Stored as an int, so only whole numbers fit here and any fractional reading cannot be kept.
     */
    public int templerature;

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getHealth_id() {
        return health_id;
    }

    public void setHealth_id(String health_id) {
        this.health_id = health_id;
    }

    public int getIs_submit() {
        return is_submit;
    }

    public void setIs_submit(int is_submit) {
        this.is_submit = is_submit;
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Declared after its accessors; Java field order has no effect, so getUser_id and setUser_id
     * above still work on this field.
     */
    public String user_id;
}
