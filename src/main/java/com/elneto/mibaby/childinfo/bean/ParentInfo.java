/*
 * Serializable holder of parent-related values: id, url, name, gender, phone, type, relation code
 * and name, user status and friend-apply status. Each value has a public field plus a getter and
 * setter.
 */
package com.elneto.mibaby.childinfo.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field changes it, and instances serialized before the change can no longer be read
 * back.
 */
public class ParentInfo implements Serializable {

    public String mId;
    public String url;
    public String parentName;
    /**
     * gender, mRelation and friend_apply_status are ints and read 0 when never set; the String
     * fields read null.
     */
    public int gender;
    public String parentPhone;
    public String mtype;
    public int mRelation;
    public String mRelationName;
    public String mUserStatus;
    public int friend_apply_status;

    /**
     * The accessors keep the field names as written, so the real method names are
     * getFriend_apply_status and getmId.
     */
    public int getFriend_apply_status() {
        return friend_apply_status;
    }

    public void setFriend_apply_status(int friend_apply_status) {
        this.friend_apply_status = friend_apply_status;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public int getmRelation() {
        return mRelation;
    }

    public void setmRelation(int mRelation) {
        this.mRelation = mRelation;
    }

    public String getmRelationName() {
        return mRelationName;
    }

    public void setmRelationName(String mRelationName) {
        this.mRelationName = mRelationName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getmUserStatus() {
        return mUserStatus;
    }

    public void setmUserStatus(String mUserStatus) {
        this.mUserStatus = mUserStatus;
    }
}
