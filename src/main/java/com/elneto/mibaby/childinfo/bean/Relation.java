/*
 * Maps a JSON array of relation entries to Relation objects, each carrying a name and a numeric
 * code.
 */
package com.elneto.mibaby.childinfo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Relation {

    public String relationName;
    public int relationNo;

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public int getRelationNo() {
        return relationNo;
    }

    public void setRelationNo(int relationNo) {
        this.relationNo = relationNo;
    }

    /**
     * Unlike the District and AreaInfo parsers, this one catches nothing: a non-object element or
     * an unreadable value throws to the caller. A missing relation_name leaves null and a missing
     * relation_no leaves 0, and each element adds exactly one Relation.
     */
    public static List<Relation> parse(JSONArray jResult) throws Exception{
        List<Relation> mDatas = new ArrayList<Relation>();
        for (int i = 0; i < jResult.length(); i++) {
            Relation relation = new Relation();
            JSONObject object = jResult.getJSONObject(i);
            if (object.has("relation_name")) {
                relation.setRelationName(object.getString("relation_name"));
            }
            if (object.has("relation_no")) {
                relation.setRelationNo(object.getInt("relation_no"));
            }
            mDatas.add(relation);
        }
        return mDatas;
    }
}
