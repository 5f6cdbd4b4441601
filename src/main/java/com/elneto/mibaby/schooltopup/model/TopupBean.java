/*
 * Holds one top-up record and its line items, built from server JSON by the static parse methods.
 * parse(JSONArray) sends each element through parse(JSONObject). That method copies only the keys
 * that are present, so absent strings stay null and absent ints stay 0. ItemBean.parse does the
 * same for the nested "item" array. The getters and setters only read and write fields, though
 * some accessor names follow the JSON keys rather than the field names.
 */
package com.elneto.mibaby.schooltopup.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupBean {

    public String name;// 充值产品名
    public String payment_id;// 充值记录ID
    public String order_id;// 订单号
    public String charge_id;// 充值ID
    public String status_title;// 状态解释文字
    public String bill_id;// 账单ID
    public String price;// 交易金额
    public String child_id;// 孩子ID
    public String school_id;// 学校ID
    public String title;// 充值名称
    public String create_time;// 创建时间
    public String update_time;// 更新时间
    public String schoolName;
    public String className;
    public String childName;

    /**
     * This stays null unless the JSON has an "item" key.
     */
    public List<ItemBean> item;// 充值项目对象

    /**
     * status, bankType and remindTime stay 0 when their keys are absent, so 0 cannot be told apart
     * from a missing value.
     */
    public int status;
    public int bankType;
    public int remindTime;// 提醒时间

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getCharge_id() {
        return charge_id;
    }

    public void setCharge_id(String charge_id) {
        this.charge_id = charge_id;
    }

    public String getStatus_title() {
        return status_title;
    }

    public void setStatus_title(String status_title) {
        this.status_title = status_title;
    }

    public String getBill_id() {
        return bill_id;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public List<ItemBean> getItem() {
        return item;
    }

    public void setItem(List<ItemBean> item) {
        this.item = item;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBankType() {
        return bankType;
    }

    public void setBankType(int bankType) {
        this.bankType = bankType;
    }

    public int getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(int remindTime) {
        this.remindTime = remindTime;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * This reads className; the accessor is named after the JSON key class_name, not after the
     * field.
     */
    public String getClass_name() {
        return className;
    }

    public void setClass_name(String class_name) {
        this.className = class_name;
    }

    /**
     * This reads childName; it is named after the JSON key child_name.
     */
    public String getChild_name() {
        return childName;
    }

    public void setChild_name(String child_name) {
        this.childName = child_name;
    }

    /**
     * The result always has array.length() entries. An element that is not a JSON object still
     * adds an empty TopupBean, so list positions match the array.
     */
    public static List<TopupBean> parse(JSONArray array){
        List<TopupBean> topupBeans = new ArrayList<>();
        for (int i = 0; i < array.length(); i ++){
            TopupBean object = new TopupBean();
            try {
                object = TopupBean.parse(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            topupBeans.add(object);
        }
        return topupBeans;
    }

    /**
     * Every key is checked with has before it is read, but one try wraps all the reads. If one
     * read fails, for example getInt on a non-numeric "status", parsing stops and the method
     * returns the fields set so far.
     */
    public static TopupBean parse(JSONObject object){

        TopupBean mData = new TopupBean();

        try{
            if(object.has("payment_id")){
                mData.setPayment_id(object.getString("payment_id"));
            }
            if(object.has("order_id")){
                mData.setOrder_id(object.getString("order_id"));
            }
            if(object.has("charge_id")){
                mData.setCharge_id(object.getString("charge_id"));
            }
            if(object.has("create_time")){
                mData.setCreate_time(object.getString("create_time"));
            }
            // This key is "remindtime" with no underscore, unlike the other snake_case keys read
            // here.
            if (object.has("remindtime")) {
                mData.setRemindTime(object.getInt("remindtime"));
            }
            if (object.has("update_time")){
                mData.setUpdate_time(object.getString("update_time"));
            }
            if(object.has("child_id")){
                mData.setChild_id(object.getString("child_id"));
            }
            if(object.has("status")){
                mData.setStatus(object.getInt("status"));
            }

            if(object.has("school_id")){
                mData.setSchool_id(object.getString("school_id"));
            }

            if(object.has("title")){
                mData.setTitle(object.getString("title"));
            }

            if (object.has("bill_id")){
                mData.setBill_id(object.getString("bill_id"));
            }

            if(object.has("name")){
                mData.setName(object.getString("name"));
            }
            if(object.has("price")){
                mData.setPrice(object.getString("price"));
            }
            // ItemBean.parse catches its own per-element errors, but if "item" is not an array,
            // getJSONArray throws and the keys after it are left unset.
            if(object.has("item")){
                mData.setItem(ItemBean.parse(object.getJSONArray("item")));
            }
            if (object.has("class_name")) {
                mData.setClass_name(object.getString("class_name"));
            }

            if (object.has("child_name")) {
                mData.setChild_name(object.getString("child_name"));
            }

            if (object.has("status_title")) {
                mData.setStatus_title(object.getString("status_title"));
            }

            // The JSON keys bank_type and school_name map to the camelCase fields bankType and
            // schoolName.
            if (object.has("bank_type")) {
                mData.setBankType(object.getInt("bank_type"));
            }

            if (object.has("school_name")) {
                mData.setSchoolName(object.getString("school_name"));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        return mData;
    }

    /**
     * One line item of a top-up. The fields are named itemId, itemTitle and itemPrice, but the
     * accessors use the JSON-style names.
     */
    public static class ItemBean {
        public String itemId;// ID
        public String itemTitle;// 充值项目名称
        public String content;// 充值内容
        public String itemPrice;// 单价

        /**
         * Unlike TopupBean.parse(JSONArray), an element that throws is skipped. The returned list
         * can therefore be shorter than the array.
         */
        public static List<ItemBean> parse(JSONArray array){
            List<ItemBean> itemBeans = new ArrayList<>();
            for (int i = 0; i < array.length(); i ++){
                try {
                    JSONObject object = array.getJSONObject(i);
                    ItemBean mData = new ItemBean();
                    if(object.has("item_id")){
                        mData.setItem_id(object.getString("item_id"));
                    }
                    if(object.has("title")){
                        mData.setTitle(object.getString("title"));
                    }
                    if(object.has("content")){
                        mData.setContent(object.getString("content"));
                    }
                    if(object.has("price")){
                        mData.setPrice(object.getString("price"));
                    }
                    itemBeans.add(mData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return itemBeans;
        }

        public String getItem_id() {
            return itemId;
        }

        public void setItem_id(String item_id) {
            this.itemId = item_id;
        }

        public String getTitle() {
            return itemTitle;
        }

        public void setTitle(String title) {
            this.itemTitle = title;
        }

        public String getPrice() {
            return itemPrice;
        }

        public void setPrice(String price) {
            this.itemPrice = price;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
