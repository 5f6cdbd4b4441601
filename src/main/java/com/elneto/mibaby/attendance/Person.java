/*
 * Holds one person's id, name, portrait and card number, built from a JSON array by parse. It also
 * keeps a clicked flag that parse never sets, so it starts false.
 */
package com.elneto.mibaby.attendance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person {
    public String pimage;
    public String pname;
    public String pid;
    public boolean clicked;
    public String cardNo;

    /**
     * Builds one Person per array element, in order. An empty array yields an empty list, and an
     * element that is not a JSONObject fails the cast with a ClassCastException.
     */
    public static List<Person> parse(JSONArray jsonArray) throws JSONException {
        List<Person> list=new ArrayList<Person>();
        for(int i=0;i<jsonArray.length();i++){
            JSONObject obj=(JSONObject)jsonArray.get(i);
            Person groupByMe=new Person();
            // Each key is optional, and a missing key leaves its field null.
            if (obj.has("child_id")){
                groupByMe.setPid(obj.getString("child_id"));
            }
            // This check runs after child_id, so user_id wins when both keys are present; the same
            // ordering lets name override real_name.
            if (obj.has("user_id")){
                groupByMe.setPid(obj.getString("user_id"));
            }
            if (obj.has("real_name")){
                groupByMe.setPname(obj.getString("real_name"));
            }
            if (obj.has("name")){
                groupByMe.setPname(obj.getString("name"));
            }
            if (obj.has("portrait_oss")){
                groupByMe.setPimage(obj.getString("portrait_oss"));
            }
            if (obj.has("card_no")){
                groupByMe.setCardNo(obj.getString("card_no"));
            }
            list.add(groupByMe);
        }

        return list;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getPid() {
        return pid;
    }

    public String getPimage() {
        return pimage;
    }

    public String getPname() {
        return pname;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPimage(String pimage) {
        this.pimage = pimage;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }
}
