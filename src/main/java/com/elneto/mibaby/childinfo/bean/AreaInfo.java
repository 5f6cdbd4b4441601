/*
 * Turns a JSON array of area objects into an AreaInfo whose area list holds one Area per element,
 * in array order.
 */
package com.elneto.mibaby.childinfo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaInfo {

    public String islast;
    public List<Area> area = new ArrayList<Area>();

    /**
     * All four keys are read with getString/getInt, so a missing key or a non-numeric is_last
     * throws JSONException. The loop then stops, the areas already added stay, and the partial
     * AreaInfo is still returned. islast is never set here and stays null.
     */
    public static AreaInfo parse(JSONArray jResults) {
        AreaInfo areaInfo = new AreaInfo();
        try {
            for (int i = 0; i < jResults.length(); i++) {
                JSONObject jInfo = jResults.getJSONObject(i);
                Area area = new Area();
                area.id = jInfo.getString("id");
                area.areaName = jInfo.getString("area_name");
                area.areaDeep = jInfo.getString("area_deep");
                area.isLast = jInfo.getInt("is_last");
                areaInfo.area.add(area);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return areaInfo;
    }

    public List<Area> getArea() {
        return area;
    }

    public void setArea(List<Area> area) {
        this.area = area;
    }

    public String getIslast() {
        return islast;
    }

    public void setIslast(String islast) {
        this.islast = islast;
    }

}
