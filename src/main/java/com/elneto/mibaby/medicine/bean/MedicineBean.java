/*
 * Holds one medicine request record and builds it from the server's JSON. The static
 * parse(JSONObject) copies each known key that is present into the public fields, derives a
 * display sentence from the numeric status, and fills two image lists via ImageInfo.parseDynamic.
 * parse(JSONArray) repeats this for each array element. The image lists can later be searched by
 * local file path to avoid adding the same picture twice.
 */
package com.elneto.mibaby.medicine.bean;

import com.elneto.mibaby.common.bean.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicineBean {
    public String medicineId;
    /**
     * 状态 0、已撤销1、待处理2、已喂药3、已过期4、已拒绝
     */
    public int state;
    /**
     * Not read from JSON but derived in parse from "status"; it stays null when status is absent
     * or outside 0 to 4.
     */
    public String stateString;
    public String givenTime;
    public String applyTime;
    public String content;
    public String childHeadImg;
    public String childName;
    public String applyName;
    public String executeTime;
    public String rejectReason;
    /**
     * Starts as an empty list so parse can append with addAll; parse fills it from "images", and
     * the teacher list below from "confirm_images". A setter may replace either list, including
     * with null.
     */
    public ArrayList<ImageInfo> medicineImages = new ArrayList<ImageInfo>();
    public ArrayList<ImageInfo> teachermedicineImages = new ArrayList<ImageInfo>();

    public String getMedicineId() {
        return medicineId;
    }

    public void setMedicineId(String medicineId) {
        this.medicineId = medicineId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateString() {
        return stateString;
    }

    public void setStateString(String stateString) {
        this.stateString = stateString;
    }

    public String getGivenTime() {
        return givenTime;
    }

    public void setGivenTime(String givenTime) {
        this.givenTime = givenTime;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChildHeadImg() {
        return childHeadImg;
    }

    public void setChildHeadImg(String childHeadImg) {
        this.childHeadImg = childHeadImg;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public ArrayList<ImageInfo> getMedicineImages() {
        return medicineImages;
    }

    public void setMedicineImages(ArrayList<ImageInfo> medicineImages) {
        this.medicineImages = medicineImages;
    }

    /**
     * Linear scan comparing each image's mLocalPath case-insensitively, so "/a/B.jpg" matches
     * "/a/b.jpg". It returns false on an empty list or a null argument, and it needs every stored
     * image to have a non-null mLocalPath.
     */
    public boolean existImage(String localPath) {
        boolean isExist = false;
        for (int i = 0; i < medicineImages.size(); i++) {
            if (medicineImages.get(i).mLocalPath.equalsIgnoreCase(localPath)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public ArrayList<ImageInfo> getTeachermedicineImages() {
        return teachermedicineImages;
    }

    public void setTeachermedicineImages(ArrayList<ImageInfo> teachermedicineImages) {
        this.teachermedicineImages = teachermedicineImages;
    }

    /**
     * Same case-insensitive path search as existImage, but over the teacher image list.
     */
    public boolean existTeacherImage(String localPath) {
        boolean isExist = false;
        for (int i = 0; i < teachermedicineImages.size(); i++) {
            if (teachermedicineImages.get(i).mLocalPath.equalsIgnoreCase(localPath)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
    /**
     * A key missing from data leaves its field at the Java default: null for strings, 0 for state.
     * The single try block means one failing read stops the fields after it. The bean filled so
     * far is still returned, never null.
     */
    public static MedicineBean parse(JSONObject data) {
        MedicineBean medicineBean = new MedicineBean();
        try {
            if (data.has("medicine_id")) {
                medicineBean.medicineId = data.getString("medicine_id");
            }
            if (data.has("appoint_time")) {
                medicineBean.givenTime = data.getString("appoint_time");
            }
            if (data.has("create_time")) {
                medicineBean.applyTime = data.getString("create_time");
            }
            if (data.has("content")) {
                medicineBean.content = data.getString("content");
            }
            if (data.has("status")) {
                medicineBean.state = data.getInt("status");
                // The text depends on the status code. Code 2 names the teacher only when
                // teacher_name exists, and unlisted codes keep stateString null.
                switch (medicineBean.state) {
                    case 0:
                        medicineBean.stateString = "申请人已撤销";
                        break;
                    case 1:
                        medicineBean.stateString = "";
                        break;
                    case 2:
                        if (data.has("teacher_name")) {
                            medicineBean.stateString = data.getString("teacher_name") + "已喂药";
                        } else {
                            medicineBean.stateString = "已喂药";
                        }
                        break;
                    case 3:
                        medicineBean.stateString = "当天未给宝贝喂药，此申请过期";
                        break;
                    case 4:
                        // optString returns an empty string when teacher_name is missing, so
                        // status 4 without a name yields only the fixed suffix.
                        medicineBean.stateString = data.optString("teacher_name") + "已拒绝";
                        break;
                    default:
                        break;
                }
            }
            if (data.has("child_head_img")) {
                medicineBean.childHeadImg = data.getString("child_head_img");
            }
            if (data.has("create_user_name")) {
                medicineBean.applyName = data.getString("create_user_name");
            }
            if (data.has("child_name")) {
                medicineBean.childName = data.getString("child_name");
            }
            if (data.has("images")) {
                // addAll appends to the list created at construction, so the parsed images join
                // any already held.
                medicineBean.medicineImages.addAll(ImageInfo.parseDynamic(data.getJSONArray("images")));
            }
            if (data.has("confirm_images")) {
                medicineBean.teachermedicineImages.addAll(ImageInfo.parseDynamic(data.getJSONArray("confirm_images")));
            }
            if (data.has("execute_time")) {
                medicineBean.executeTime = data.getString("execute_time");
            }
            if (data.has("reject_cause")) {
                medicineBean.rejectReason = data.getString("reject_cause");
            }
        } catch (Exception e) {
            // Any JSON error, or a NullPointerException from a null data argument, is only
            // printed. The caller gets a partly filled or empty bean.
            e.printStackTrace();
        }

        return medicineBean;
    }

    /**
     * Each element is parsed in order, and parse(JSONObject) absorbs its own errors. Only a
     * failing getJSONObject, or a null array, reaches this catch.
     */
    public static List<MedicineBean> parse(JSONArray data) {
        List<MedicineBean> medicineBeanList = new ArrayList<MedicineBean>();
        try {
            for (int i = 0; i < data.length(); i++) {
                // Throws for an element that is not an object. That ends the loop, so a list of
                // five whose third element is a number returns just the first two beans.
                JSONObject jsonObject = data.getJSONObject(i);
                MedicineBean parse = parse(jsonObject);
                medicineBeanList.add(parse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return medicineBeanList;
    }
}
