/*
 * Mutable holder for one area row, exposed both as public fields and as getter/setter pairs.
 * AreaInfo.parse fills id, areaName, areaDeep and isLast straight from the JSON keys id,
 * area_name, area_deep and is_last.
 */
package com.elneto.mibaby.childinfo.bean;

public class Area {

    public String id;
    public String areaName;
    public String areaDeep;
    public int isLast;
    /**
     * The parser never sets this field, so it stays false until setChecked is called.
     */
    public boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaDeep() {
        return areaDeep;
    }

    public void setAreaDeep(String areaDeep) {
        this.areaDeep = areaDeep;
    }

    public int getIsLast() {
        return isLast;
    }

    public void setIsLast(int isLast) {
        this.isLast = isLast;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
