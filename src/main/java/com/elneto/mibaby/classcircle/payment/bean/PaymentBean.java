/*
 * Turns JSON payment records into PaymentBean objects, each with a nested list of ItemBean lines.
 * The array overload of parse calls the object overload once per element, and the object overload
 * copies each known key only when it is present, handing the "item" array to ItemBean.parse. Keys
 * that are missing leave the Java defaults, null for strings and 0 for ints. JSON errors are
 * printed and swallowed rather than thrown, so callers always get a result back, though it may be
 * only partly filled.
 */
package com.elneto.mibaby.classcircle.payment.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most field names match the JSON keys, but several do not: schoolName comes from "school_name",
 * bankType from "bank_type", remindTime from "remindtime" and billUrl from "bill_url", so renaming
 * a field or key means updating parse too.
 */
public class PaymentBean {

    public String create_time;
    public String payment_id;
    public String order_id;
    public int status;
    public String status_title;
    public String school_id;
    public String charge_id;
    public String child_id;
    public String schoolName;
    public String title;
    public String bill_id;
    public String price;
    public String child_name;
    public String class_name;
    /**
     * Stays null, not an empty list, when the JSON has no "item" key.
     */
    public List<ItemBean> item;
    public String name;
    public int bankType;

    public String payer;
    public int isWriteOff;
    public int isBill;
    public String billUrl;
    public int remindTime;

    /**
     * Produces exactly one bean per array element and keeps element order. If getJSONObject fails
     * for an element, the default-constructed bean is added in its place, so for [obj, 5, obj] the
     * result has 3 entries and the middle one is all null and 0.
     */
    public static List<PaymentBean> parse(JSONArray jsonObject) {
        List<PaymentBean> list = new ArrayList<>();
        for (int i = 0; i < jsonObject.length(); i++) {
            PaymentBean tempBean = new PaymentBean();
            try {
                // The object overload catches its own JSONException, so only the getJSONObject
                // call can reach the catch below.
                tempBean = parse(jsonObject.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(tempBean);
        }
        return list;
    }

    public int getBankType() {
        return bankType;
    }

    public void setBankType(int bankType) {
        this.bankType = bankType;
    }

    public String getBillUrl() {
        return billUrl;
    }

    public void setBillUrl(String billUrl) {
        this.billUrl = billUrl;
    }

    public int getIsBill() {
        return isBill;
    }

    public void setIsBill(int isBill) {
        this.isBill = isBill;
    }

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public int getIsWriteOff() {
        return isWriteOff;
    }

    public void setIsWriteOff(int isWriteOff) {
        this.isWriteOff = isWriteOff;
    }

    public int getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(int remindTime) {
        this.remindTime = remindTime;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_title() {
        return status_title;
    }

    public void setStatus_title(String status_title) {
        this.status_title = status_title;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getCharge_id() {
        return charge_id;
    }

    public void setCharge_id(String charge_id) {
        this.charge_id = charge_id;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public List<ItemBean> getItem() {
        return item;
    }

    public void setItem(List<ItemBean> item) {
        this.item = item;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * Declared after its accessors but parsed like the other fields, from "update_time".
     */
    public String update_time;

    /**
     * The list parser relies on this no-arg constructor for its placeholder beans.
     */
    public PaymentBean() {
    }

    /**
     * Reads keys in a fixed order inside a single try block. If a getter throws, for example
     * getInt on "status" holding "abc", every field read before it is kept and every later one
     * stays at its default. The partly filled bean is still returned, and null is never returned.
     */
    public static PaymentBean parse(JSONObject jsonObject) {
        PaymentBean paymentBean = new PaymentBean();
        try {
            if (jsonObject.has("payment_id")) {
                paymentBean.setPayment_id(jsonObject.getString("payment_id"));
            }
            if (jsonObject.has("order_id")) {
                paymentBean.setOrder_id(jsonObject.getString("order_id"));
            }
            if (jsonObject.has("charge_id")) {
                paymentBean.setCharge_id(jsonObject.getString("charge_id"));
            }
            if (jsonObject.has("create_time")) {
                paymentBean.setCreate_time(jsonObject.getString("create_time"));
            }
            // The key is all lowercase here, while "isBill" and "isWriteOff" are camelCase; has()
            // is case-sensitive, so each key must match the server's spelling exactly.
            if (jsonObject.has("remindtime")) {
                paymentBean.setRemindTime(jsonObject.getInt("remindtime"));
            }
            if (jsonObject.has("update_time")) {
                paymentBean.setUpdate_time(jsonObject.getString("update_time"));
            }
            if (jsonObject.has("child_id")) {
                paymentBean.setChild_id(jsonObject.getString("child_id"));
            }
            if (jsonObject.has("status")) {
                paymentBean.setStatus(jsonObject.getInt("status"));
            }
            if (jsonObject.has("school_id")) {
                paymentBean.setSchool_id(jsonObject.getString("school_id"));
            }
            if (jsonObject.has("title")) {
                paymentBean.setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("bill_id")) {
                paymentBean.setBill_id(jsonObject.getString("bill_id"));
            }
            if (jsonObject.has("name")) {
                paymentBean.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("price")) {
                paymentBean.setPrice(jsonObject.getString("price"));
            }
            // A bad element inside the array is skipped by ItemBean.parse and does not abort this
            // method. But if "item" is not an array, getJSONArray throws, and class_name and every
            // key after it are left unset.
            if (jsonObject.has("item")) {
                paymentBean.setItem(ItemBean.parse(jsonObject.getJSONArray("item")));
            }
            if (jsonObject.has("class_name")) {
                paymentBean.setClass_name(jsonObject.getString("class_name"));
            }
            if (jsonObject.has("child_name")) {
                paymentBean.setChild_name(jsonObject.getString("child_name"));
            }
            if (jsonObject.has("status_title")) {
                paymentBean.setStatus_title(jsonObject.getString("status_title"));
            }
            if (jsonObject.has("bank_type")) {
                paymentBean.setBankType(jsonObject.getInt("bank_type"));
            }
            if (jsonObject.has("school_name")) {
                paymentBean.setSchoolName(jsonObject.getString("school_name"));
            }
            if (jsonObject.has("payer")) {
                paymentBean.setPayer(jsonObject.getString("payer"));
            }
            if (jsonObject.has("isBill")) {
                paymentBean.setIsBill(jsonObject.getInt("isBill"));
            }
            if (jsonObject.has("isWriteOff")) {
                paymentBean.setIsWriteOff(jsonObject.getInt("isWriteOff"));
            }
            if (jsonObject.has("bill_url")) {
                paymentBean.setBillUrl(jsonObject.getString("bill_url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paymentBean;
    }

    /**
     * One line of a payment, with its price kept as a string just as PaymentBean.price is.
     */
    public static class ItemBean {
        public String item_id;
        public String title;
        public String content;
        public String price;

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        /**
         * Unlike PaymentBean.parse(JSONArray), this drops elements that fail instead of padding
         * the list, so the result can be shorter than the input. For [obj, "x", obj] it returns 2
         * items, and indexes no longer line up with the array.
         */
        public static List<ItemBean> parse(JSONArray jsonArray) {
            List<ItemBean> list = new ArrayList<ItemBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemBean itemBean = new ItemBean();
                    // Each key is optional and absent ones stay null. Because add comes after all
                    // four reads, a failure on any of them discards the whole item rather than
                    // adding a partial one.
                    if (jsonObject.has("item_id")) {
                        itemBean.setItem_id(jsonObject.getString("item_id"));
                    }
                    if (jsonObject.has("title")) {
                        itemBean.setTitle(jsonObject.getString("title"));
                    }
                    if (jsonObject.has("content")) {
                        itemBean.setContent(jsonObject.getString("content"));
                    }
                    if (jsonObject.has("price")) {
                        itemBean.setPrice(jsonObject.getString("price"));
                    }
                    list.add(itemBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An empty input array yields an empty list, never null.
            return list;
        }
    }
}
