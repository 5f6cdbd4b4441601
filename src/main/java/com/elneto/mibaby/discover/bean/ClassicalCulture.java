/*
 * Holds one classical-culture item and builds such items from JSON. Parse walks a JSONArray and
 * hands each element to parse, which copies the known keys into a new instance through its
 * setters. A key missing from an object leaves the matching field null. A bad element is logged
 * and skipped rather than failing the whole list.
 */
package com.elneto.mibaby.discover.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国学文化实体类
 */
public class ClassicalCulture {
    public String id;

    public String img;

    public String title;

    public String time;

    public String cultureUrl;

    public String content;

    public String abstractStr;

    /**
     * Returns items in array order. An element that is not a JSON object makes getJSONObject
     * throw; it is logged and left out while the loop goes on, so an empty or all-bad array gives
     * an empty list.
     */
    public static List<ClassicalCulture> Parse(JSONArray result) {
    	List<ClassicalCulture> classicalCultures =  new ArrayList<ClassicalCulture>();
    	for(int i=0;i<result.length();i++)
		 {
			try {
				ClassicalCulture classicalCulture = parse(result.getJSONObject(i));
				if(classicalCulture != null)
					classicalCultures.add(classicalCulture);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		return classicalCultures;
    }
    /**
     * Always returns an instance. Server keys differ from field names: cct_id goes to id, img_url
     * to img, url to cultureUrl and abstract to abstractStr. A JSONException stops the remaining
     * keys but keeps the fields already set.
     */
    public static ClassicalCulture parse(JSONObject result) {
    	ClassicalCulture classicalCulture = new ClassicalCulture();
    	try {
			if(result.has("cct_id")){
				classicalCulture.setId(result.getString("cct_id"));
			}
			if(result.has("img_url")){
				classicalCulture.setImg(result.getString("img_url"));
			}
			if(result.has("url")){
				classicalCulture.setAdvertUrl(result.getString("url"));
			}
			if(result.has("title")){
				classicalCulture.setTitle(result.getString("title"));
			}
			if(result.has("content")){
				classicalCulture.setContent(result.getString("content"));
			}
			if(result.has("time")){
				classicalCulture.setTime(result.getString("time"));
			}
			if(result.has("abstract")){
				classicalCulture.setAbstractStr(result.getString("abstract"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return classicalCulture;
    }
    public void setAdvertUrl(String cultureUrl) {
        this.cultureUrl = cultureUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getCultureUrl() {
        return cultureUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getTime() {
        return time;
    }
    
    public void setAbstractStr(String abstractStr) {
        this.abstractStr = abstractStr;
    }
    public String getAbstractStr() {
        return abstractStr;
    }
}
