/*
 * Turns a JSON array of user objects, in order, into ParentUser records holding a name, a portrait
 * and a status.
 */
package com.elneto.mibaby.albumproduct.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级推荐相册里的一位家长（孩子）：名字、头像和制作状态（2 未制作，3 已下单，4 已制作）
 */
public class ParentUser {
    public String name;
    public String portrait;
    public int status;

    /**
     * Missing keys do not throw: optString gives "" and optInt gives 0, so a user without "status"
     * reads as 0. An entry that is not an object makes getJSONObject throw, which fails the whole
     * parse.
     */
    public static List<ParentUser> parse(JSONArray array) throws Exception {
        List<ParentUser> users = new ArrayList<ParentUser>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ParentUser user = new ParentUser();
            user.name = obj.optString("name");
            user.portrait = obj.optString("portrait");
            user.status = obj.optInt("status");
            users.add(user);
        }
        return users;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getStatus() {
        return status;
    }
}
