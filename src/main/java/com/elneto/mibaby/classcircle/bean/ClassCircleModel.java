/*
 * Holds one class-circle response and builds it from a JSON object. parse reads up to four
 * optional sections: notices, albums, attendance and a background image string. Notices and albums
 * are handed to their own parse methods. Attendance is unpacked here into a nested Attend that
 * holds Absence entries and counters. A section whose key is absent keeps its default value, while
 * a present key of the wrong type or a malformed time aborts the whole call through the thrown
 * exception.
 */
package com.elneto.mibaby.classcircle.bean;

import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班圈Model
 */
public class ClassCircleModel {
    /**
     * Starts as an empty list, so a response without "noticeResult" still gives a non-null list;
     * setNoticeList replaces the list rather than adding to it.
     */
    public List<ClassNotice> noticeList = new ArrayList<ClassNotice>();
    public List<ClassAlbum> albumList = new ArrayList<ClassAlbum>();
    /**
     * Stays null unless the response has "attendanceResult", so readers must check for null before
     * use.
     */
    public Attend attend;
    /**
     * The raw "photoResult" string; null when that key is absent.
     */
    public String topImgBg;

    public ClassCircleModel() {}

    /**
     * Each section is checked with has() first, but nothing here catches exceptions: a present key
     * holding the wrong JSON type makes getJSONArray, getJSONObject or getInt throw, and the
     * caller gets no model at all rather than a partial one.
     */
    public static ClassCircleModel parse(JSONObject jsonObject) throws Exception {
        ClassCircleModel classCircleModel = new ClassCircleModel();
        // 班级公告
        if (jsonObject.has("noticeResult")) {
            JSONArray jsonArray = jsonObject.getJSONArray("noticeResult");
            classCircleModel.setNoticeList(ClassNotice.parse(jsonArray));
        }
        // 班级相册
        if (jsonObject.has("albumResult")) {
            JSONArray jsonArray = jsonObject.getJSONArray("albumResult");
            classCircleModel.setAlbumList(ClassAlbum.parse(jsonArray));
        }
        // 班级考勤
        if (jsonObject.has("attendanceResult")) {
            // Filled locally and only attached by setAttend after every attendance field has been
            // read.
            Attend attend = new Attend();
            JSONObject attendObj = jsonObject.getJSONObject("attendanceResult");
            if (attendObj.has("absence")) {
                JSONArray absenceArray = attendObj.getJSONArray("absence");
                for (int i = 0; i < absenceArray.length(); i++) {
                    // One Absence is added per array element even when the element has neither
                    // "name" nor "child_id"; those fields then stay null.
                    Attend.Absence absence = new Attend.Absence();
                    JSONObject absenceObject = absenceArray.getJSONObject(i);
                    if (absenceObject.has("name")) {
                        absence.setChildName(absenceObject.getString("name"));
                    }
                    if (absenceObject.has("child_id")) {
                        absence.setChildId(absenceObject.getString("child_id"));
                    }
                    attend.getAbsenceList().add(absence);
                }
            }
            // Absent "sum", "percent" or "exists" keys leave the int at 0, so a showAttend of 0
            // cannot tell an explicit 0 from a missing key.
            if (attendObj.has("sum")) {
                attend.setSum(attendObj.getInt("sum"));
            }
            if (attendObj.has("percent")) {
                attend.setPercent(attendObj.getInt("percent"));
            }
            if (attendObj.has("time")) {
                // Appending "000" to the digit string multiplies it by 1000, so "1500" becomes
                // 1500000; an empty or non-numeric string makes Long.parseLong throw
                // NumberFormatException, which leaves parse.
                attend.setTime(Long.parseLong(attendObj.getString("time") + "000"));
            }
            if (attendObj.has("exists")) {
                attend.setShowAttend(attendObj.getInt("exists"));
            }
            classCircleModel.setAttend(attend);
        }
        // 图片背景
        if (jsonObject.has("photoResult")) {
            classCircleModel.setTopImgBg(jsonObject.getString("photoResult"));
        }
        return classCircleModel;
    }

    /**
     * Getters return the stored lists themselves, so a caller's changes show up in the model.
     */
    public List<ClassAlbum> getAlbumList() {
        return albumList;
    }

    public Attend getAttend() {
        return attend;
    }

    public List<ClassNotice> getNoticeList() {
        return noticeList;
    }

    public String getTopImgBg() {
        return topImgBg;
    }

    public void setAlbumList(List<ClassAlbum> albumList) {
        this.albumList = albumList;
    }

    public void setAttend(Attend attend) {
        this.attend = attend;
    }

    public void setNoticeList(List<ClassNotice> noticeList) {
        this.noticeList = noticeList;
    }

    public void setTopImgBg(String topImgBg) {
        this.topImgBg = topImgBg;
    }


    /**
     * Counters and absence list for one attendance section; every int is 0 when its key was
     * missing.
     */
    public static class Attend {
        public List<Absence> absenceList = new ArrayList<Absence>();
        public int sum;  // 孩子总共数据
        public int percent;
        /**
         * Holds the value already scaled by 1000 in parse, not the raw string.
         */
        public long time;//数据时间
        public int showAttend; // 是否显示考勤

        public List<Absence> getAbsenceList() {
            return absenceList;
        }

        public int getPercent() {
            return percent;
        }

        public int getShowAttend() {
            return showAttend;
        }

        public int getSum() {
            return sum;
        }

        public long getTime() {
            return time;
        }

        public void setAbsenceList(List<Absence> absenceList) {
            this.absenceList = absenceList;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public void setShowAttend(int showAttend) {
            this.showAttend = showAttend;
        }

        public void setSum(int sum) {
            this.sum = sum;
        }

        public void setTime(long time) {
            this.time = time;
        }

        /**
         * One element of the "absence" array; either field may be null.
         */
        public static class Absence {
            // 缺勤的childId
            public String childId;
            // 缺勤的childName
            public String childName;

            public String getChildId() {
                return childId;
            }

            public String getChildName() {
                return childName;
            }

            public void setChildId(String childId) {
                this.childId = childId;
            }

            public void setChildName(String childName) {
                this.childName = childName;
            }
        }

    }

}
