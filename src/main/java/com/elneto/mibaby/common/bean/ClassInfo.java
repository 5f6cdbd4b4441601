/*
 * Models a class record built from server JSON: the ids for the class, group, admin, teacher and
 * school, plus a name and a status. The record is passed between Android components as a Parcel.
 * parse(JSONArray) calls parse(JSONObject) for each element. writeToParcel and the private Parcel
 * constructor must keep the same eight-field order, or values end up in the wrong fields.
 */
package com.elneto.mibaby.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfo implements Parcelable {

    public String adminId;

    public String classId;

    public String className;

    public String groupId;

    public String id;

    public String schoolId;

    public String status;

    public String teacherId;

    /**
     * Builds the list in array order. If an element is not a JSON object, its exception is printed
     * and the element is skipped rather than aborting the loop. The result can therefore be
     * shorter than arr, and it is empty for an empty array.
     */
    public static List<ClassInfo> parse(JSONArray arr) {
        List<ClassInfo> datas = new ArrayList<ClassInfo>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                ClassInfo m = parse(arr.getJSONObject(i));
                if (m != null) {
                    datas.add(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * Copies each key only when it is present, so absent keys leave their fields null; the JSON
     * key "name" maps to className. getString turns non-string values into text, so {"id":7} gives
     * id "7". A JSONException stops copying at that key, and the partly filled object is still
     * returned.
     */
    public static ClassInfo parse(JSONObject json) {
        ClassInfo m = new ClassInfo();
        try {
            if (json.has("id")) {
                m.id = json.getString("id");
            }
            if (json.has("class_id")) {
                m.classId = json.getString("class_id");
            }
            if (json.has("status")) {
                m.status = json.getString("status");
            }
            if (json.has("name")) {
                m.className = json.getString("name");
            }
            if (json.has("group_id")) {
                m.groupId = json.getString("group_id");
            }
            if (json.has("admin_id")) {
                m.adminId = json.getString("admin_id");
            }
            if (json.has("teacher_id")) {
                m.teacherId = json.getString("teacher_id");
            }
            if (json.has("school_id")) {
                m.schoolId = json.getString("school_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m;
    }

    public ClassInfo() {
    }

    /**
     * Private, so outside code creates instances with the public constructor, parse or CREATOR.
     * Reads the fields in the same order writeToParcel writes them.
     */
    private ClassInfo(Parcel p) {
        id = p.readString();
        classId = p.readString();
        status = p.readString();
        className = p.readString();
        groupId = p.readString();
        adminId = p.readString();
        teacherId = p.readString();
        schoolId = p.readString();
    }

    public String getAdminId() {
        return adminId;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getStatus() {
        return status;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format that the Parcel constructor reads back: id, classId, status,
     * className, groupId, adminId, teacherId, schoolId.
     */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(id);
        p.writeString(classId);
        p.writeString(status);
        p.writeString(className);
        p.writeString(groupId);
        p.writeString(adminId);
        p.writeString(teacherId);
        p.writeString(schoolId);
    }

    public static final Creator<ClassInfo> CREATOR = new Creator<ClassInfo>() {
        @Override
        public ClassInfo createFromParcel(Parcel p) {
            return new ClassInfo(p);
        }

        @Override
        public ClassInfo[] newArray(int size) {
            return new ClassInfo[size];
        }
    };
}
