/*
 * Models one child entry and parses it from a JSON object or from an array of them. Every string
 * field starts non-null: the strings as empty strings and gender as "1". A missing key therefore
 * leaves that default instead of null. Both parse overloads swallow exceptions and return whatever
 * was filled.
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
public class UserChild {

    public String childId="";
    public String childPortrait="";
    public String childNickName="";
    /**
     * Keeps "1" when the JSON has no child_gender. The other strings keep the empty string.
     */
    public String childGender="1";
    public String childRealName="";
    public String childBirthday="";
    /**
     * Filled from the JSON key card_no, not from a key with the child_ prefix.
     */
    public String childAttendNo="";
    public String childClass="";
    public String classId="";
    /**
     * Stays 0 unless apply_status is present and numeric.
     */
    public int applyStatus = 0;


    public static UserChild parse(JSONObject jsonObject) {
        UserChild userChild = new UserChild();
        try {
            if (jsonObject.has("child_id")) {
                userChild.setChildId(jsonObject.getString("child_id"));
            }
            if (jsonObject.has("child_nickName")) {
                userChild.setChildNickName(jsonObject.getString("child_nickName"));
            }
            if (jsonObject.has("child_gender")) {
                userChild.setChildGender(jsonObject.getString("child_gender"));
            }
            if (jsonObject.has("child_realName")) {
                userChild.setChildRealName(jsonObject.getString("child_realName"));
            }
            if (jsonObject.has("child_birthday")) {
                userChild.setChildBirthday(jsonObject.getString("child_birthday"));
            }
            if (jsonObject.has("card_no")) {
                userChild.setChildAttendNo(jsonObject.getString("card_no"));
            }
            if (jsonObject.has("child_class")) {
                userChild.setChildClass(jsonObject.getString("child_class"));
            }
            if (jsonObject.has("child_portrait")) {
                userChild.setChildPortrait(jsonObject.getString("child_portrait"));
            }
            if (jsonObject.has("apply_status")) {
                userChild.setApplyStatus(jsonObject.getInt("apply_status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userChild;
    }

    /**
     * A null or non-object element ends the loop, and children parsed before it stay in the list.
     * A null array throws on length(), which is caught, so the result is an empty list.
     */
    public static List<UserChild> parse(JSONArray jsonArray) {
        List<UserChild> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(parse(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
