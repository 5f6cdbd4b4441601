/*
 * Models a user record and its children, built from JSON with setters that Lombok generates. The
 * single-object parse copies each present key into its field and hands the user_childs array to
 * UserChild.parse. The array overload sends every element through the single-object parse with the
 * same flag. Exceptions are printed and swallowed, so callers always get a bean or a list,
 * possibly only partly filled.
 */
package com.elneto.mibaby.registerlogin.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TeacherRegisterUserBean {

    public String createTeacherName;
    public String createTime;
    public String gender;
    public int isRecover;
    public String userId;
    public String userName;
    public String userPhone;
    public String userPortrait;
    /**
     * Stays null when the JSON has no user_childs key. When the key is present it holds a list,
     * which is empty for an empty array.
     */
    public List<UserChild> userChildrens;
    public int source;
    /**
     * 0 by default. parse sets it to 1 only when its boolean argument is true, and never sets it
     * back to 0.
     */
    public int type = 0;

    public static TeacherRegisterUserBean parse(JSONObject jsonObject, boolean type) {
        TeacherRegisterUserBean bean = new TeacherRegisterUserBean();
        try {
            if (jsonObject.has("user_id")) {
                bean.setUserId(jsonObject.getString("user_id"));
            }
            if (jsonObject.has("user_name")) {
                bean.setUserName(jsonObject.getString("user_name"));
            }
            if (jsonObject.has("user_phone")) {
                bean.setUserPhone(jsonObject.getString("user_phone"));
            }
            if (jsonObject.has("user_gender")) {
                bean.setGender(jsonObject.getString("user_gender"));
            }
            if (jsonObject.has("user_portrait")) {
                bean.setUserPortrait(jsonObject.getString("user_portrait"));
            }
            if (jsonObject.has("create_teacherName")) {
                bean.setCreateTeacherName(jsonObject.getString("create_teacherName"));
            }
            if (jsonObject.has("create_time")) {
                bean.setCreateTime(jsonObject.getString("create_time"));
            }
            if (jsonObject.has("is_recover")) {
                bean.setIsRecover(jsonObject.getInt("is_recover"));
            }
            if (jsonObject.has("user_childs")) {
                bean.setUserChildrens(UserChild.parse(jsonObject.getJSONArray("user_childs")));
            }
            if (jsonObject.has("source")) {
                bean.setSource(jsonObject.getInt("source"));
            }
            // Applied after every key has been read, so an exception on an earlier key skips it
            // and the bean keeps type 0 even when the flag is true.
            if (type) {
                bean.setType(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The first element that is not an object ends the loop, but beans parsed before it are kept.
     * For example, a three-element array whose second entry is a number gives a one-item list.
     */
    public static List<TeacherRegisterUserBean> parse(JSONArray jsonArray, boolean type) {
        List<TeacherRegisterUserBean> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(parse(jsonArray.getJSONObject(i),type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
