/*
 * Maps advert JSON objects to plain Advert holders with public fields and matching getters and
 * setters. Parse walks a JSON array and hands each element to parse, which copies only the keys
 * that are present, so any absent key leaves its field null.
 */
package com.elneto.mibaby.discover.parentcircle.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advert {

    public String id;
    public String img;
    public String advertUrl;
    public String title;
    public String content;
    public String time;
    public String abstractStr;

    /**
     * Builds the list in array order. An element that is not a JSON object makes getJSONObject
     * throw; the trace is printed, that element is skipped and the remaining elements are still
     * parsed. An empty array gives an empty list.
     */
    public static List<Advert> Parse(JSONArray jsonArray){
        List<Advert> list = new ArrayList<>();
        for(int i=0;i<jsonArray.length();i++){
            try {
                Advert advert = parse(jsonArray.getJSONObject(i));
                if(advert !=null)
                    list.add(advert);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Each key is copied only if present, so a missing key stays null. If a getString call throws,
     * the fields read before it are kept, the later ones stay null, and the partly filled Advert
     * is still returned instead of null.
     */
    public static Advert parse(JSONObject json){
        Advert advert = new Advert();
        try {
            if(json.has("adv_id"))
                advert.id = json.getString("adv_id");
            if(json.has("img_url"))
                advert.img = json.getString("img_url");
            if(json.has("url"))
                advert.advertUrl = json.getString("url");
            if(json.has("title"))
                advert.title = json.getString("title");
            if(json.has("content"))
                advert.content = json.getString("content");
            if(json.has("time"))
                advert.time = json.getString("time");
            if(json.has("abstract"))
                advert.abstractStr = json.getString("abstract");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return advert;

    }


    public String getAbstractStr() {
        return abstractStr;
    }

    public void setAbstractStr(String abstractStr) {
        this.abstractStr = abstractStr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAdvertUrl() {
        return advertUrl;
    }

    public void setAdvertUrl(String advertUrl) {
        this.advertUrl = advertUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
