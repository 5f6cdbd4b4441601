/*
 * Holds one cover colour choice, parsed from JSON either one object at a time or from an array;
 * both parsers catch and print errors and return whatever was read.
 */
package com.elneto.mibaby.albumproduct.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverColor {
    public String color_code, color_name;

    public String getColorCode() {
        return color_code;
    }

    public void setColorCode(String color_code) {
        this.color_code = color_code;
    }

    public String getColorName() {
        return color_name;
    }

    public void setColorName(String color_name) {
        this.color_name = color_name;
    }

    /**
     * On an error, prints it and returns the colour with any fields already set; a missing key
     * leaves its field null.
     */
    public static CoverColor parse(JSONObject object){
        CoverColor color = new CoverColor();
        try {
            if (object.has("color_code"))
                color.setColorCode(object.getString("color_code"));
            if (object.has("color_name"))
                color.setColorName(object.getString("color_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * An element that is not an object ends the loop, and the colours read before it are still
     * returned; an empty array gives an empty list.
     */
    public static List<CoverColor> parse(JSONArray array){
        List<CoverColor> colors = new ArrayList<CoverColor>();
        try{
            for(int i=0;i<array.length();i++){
                colors.add(parse(array.getJSONObject(i)));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return colors;
    }
}
