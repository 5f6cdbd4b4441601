/*
 * Turns server JSON into WatchDogBean records, one per item: the sender, content type, content id,
 * text, time, keyword list and status. parse(JSONArray) calls parse(JSONObject) for each element
 * in order and collects the results. Each field is read only when its key is present, and any
 * error is caught, so callers always get an object or a list back, possibly partly filled. The
 * string constants are possible values of type.
 */
package com.elneto.mibaby.consensus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchDogBean {
    /**
     * Values compared against type; they are strings, as read by getString.
     */
    public static final String DYNAMIC_CONTENT = "1";
    public static final String DYNAMIC_COMMENT = "2";
    public static final String NOTICE_COMMENT = "3";
    public static final String ALBUM_COMMENT = "4";
    public static final String PERSONAL_CHAT = "5";
    public static final String GROUP_CHAT = "6";
    public static final String POLICY_NOTICE_COMMENT = "7";    //政策通知（意向统计表
    public String senderName;//发布人姓名
    public String type;// ： 动态等类型，
    public String senderImg;//发布人头像 ，
    public String consensusId;//内容id ，
    public String content;//内容
    public String time;//发布时间
    /**
     * Starts as an empty list, so a bean without a "keyword" key has an empty list, not null.
     */
    public List<String> keyword = new ArrayList<>();//关键字
    public int status;//动态的状态

    /**
     * Builds the list in array order; an element that is not an object stops the loop, and the
     * items parsed before it are still returned.
     */
    public static List<WatchDogBean> parse(JSONArray jsonArray) {
        List<WatchDogBean> consensusList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                WatchDogBean watchDogBean = WatchDogBean.parse(jsonArray.getJSONObject(i));
                consensusList.add(watchDogBean);
            }

        } catch (Exception e) {
            // The exception is only printed; the caller cannot tell a cut-short list from a
            // complete one.
            e.printStackTrace();
        }
        return consensusList;
    }

    /**
     * Fields whose key is absent keep their defaults: null strings, status 0, an empty keyword
     * list.
     */
    public static WatchDogBean parse(JSONObject object) {
        WatchDogBean consensus = new WatchDogBean();

        try {
            if (object.has("sender_name")) {
                consensus.senderName = object.getString("sender_name");
            }
            if (object.has("type")) {
                consensus.type = object.getString("type");
            }
            if (object.has("sender_img")) {
                consensus.senderImg = object.getString("sender_img");
            }
            if (object.has("consensus_id")) {
                consensus.consensusId = object.getString("consensus_id");
            }
            if (object.has("content")) {
                consensus.content = object.getString("content");
            }
            if (object.has("time")) {
                consensus.time = object.getString("time");
            }
            if (object.has("keyword")) {
                JSONArray jsonArray = object.getJSONArray("keyword");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements go through toString, so numbers in the array become their text,
                    // e.g. 5 becomes "5".
                    consensus.keyword.add(jsonArray.get(i).toString());
                }
            }
            if (object.has("status")) {
                // A status that cannot be read as an int throws here; status stays 0 and the catch
                // below returns the bean with the other fields set.
                consensus.status = object.getInt("status");
            }
        } catch (Exception e) {
            // An error part way through returns the bean with the fields read before it, e.g. a
            // non-array "keyword" leaves keyword empty and status unread.
            e.printStackTrace();
        }
        return consensus;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public void setSenderImg(String senderImg) {
        this.senderImg = senderImg;
    }

    public String getConsensusId() {
        return consensusId;
    }

    public void setConsensusId(String consensusId) {
        this.consensusId = consensusId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getKeyword() {
        return keyword;
    }

    public void setKeyword(List<String> keyword) {
        this.keyword = keyword;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
