/*
 * Turns a JSON array of classes, each with a nested albums array, into a flat list with one bean
 * per album. Each album's bean gets its own copy of the class id, name and child count. The static
 * parse method is the only builder in this code; the accessors just read and write the public
 * fields. showClassName marks the first album of each class, so a list can print the class heading
 * once.
 */
package com.elneto.mibaby.albumproduct.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralStatsBean {
    public String classId, className;
    public int classChildNum;
    public String albumId, albumName, templateId, recommendTime;
    /**
     * Per-album counts read from no_finish, finish and reject; each is 0 when its key is missing.
     */
    public int noFinish, finish, reject;
    /**
     * Set by parse to true only for index 0 of a class's albums; there is no setter, so other code
     * changes it only through the public field.
     */
    public boolean showClassName = false;

    /** Flattens classes into one entry per album; only a class's first album shows the class name. */
    public static List<ReferralStatsBean> parse(JSONArray array){
        // The list is created before the try block, so it is returned even when parsing fails
        // partway.
        List<ReferralStatsBean> bs = new ArrayList<ReferralStatsBean>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Missing class keys fall back to an empty string or 0, while missing album keys
                // below leave the field null or 0.
                String classId = (obj.has("class_id")) ? obj.getString("class_id") : "";
                String className = (obj.has("class_name")) ? obj.getString("class_name") : "";
                int classChildNum = (obj.has("class_child_number")) ? obj.getInt("class_child_number") : 0;
                // A class without an albums key adds nothing to the list, so it does not appear in
                // the output at all, not even as an empty row.
                if (obj.has("albums")) {
                    JSONArray albums = obj.getJSONArray("albums");
                    for (int j = 0; j < albums.length(); j++) {
                        JSONObject alb = albums.getJSONObject(j);
                        ReferralStatsBean item = new ReferralStatsBean();
                        item.classId = classId;
                        item.className = className;
                        item.classChildNum = classChildNum;
                        if (alb.has("title"))
                            item.albumName = alb.getString("title");
                        if (alb.has("album_id"))
                            item.albumId = alb.getString("album_id");
                        if (alb.has("template_id"))
                            item.templateId = alb.getString("template_id");
                        if (alb.has("no_finish"))
                            item.noFinish = alb.getInt("no_finish");
                        if (alb.has("finish"))
                            item.finish = alb.getInt("finish");
                        if (alb.has("reject"))
                            item.reject = alb.getInt("reject");
                        if (alb.has("recommend_time"))
                            item.recommendTime = alb.getString("recommend_time");
                        // Example: a class with albums A and B yields two beans, A with
                        // showClassName true and B with false; a class whose albums array is empty
                        // yields no bean.
                        item.showClassName = (j == 0);
                        bs.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a null array or a value of the wrong type, is printed and
            // ends parsing; beans already added stay in the returned list, so the result may be
            // partial.
            ex.printStackTrace();
        }
        return bs;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getClassChildNum() {
        return classChildNum;
    }

    public void setClassChildNum(int classChildNum) {
        this.classChildNum = classChildNum;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {

        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getNoFinish() {
        return noFinish;
    }

    public void setNoFinish(int noFinish) {
        this.noFinish = noFinish;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getReject() {
        return reject;
    }

    public void setReject(int reject) {
        this.reject = reject;
    }

    public String getRecommendTime() {
        return recommendTime;
    }

    public void setRecommendTime(String recommendTime) {
        this.recommendTime = recommendTime;
    }

    public boolean isShowClassName() {
        return showClassName;
    }
}
