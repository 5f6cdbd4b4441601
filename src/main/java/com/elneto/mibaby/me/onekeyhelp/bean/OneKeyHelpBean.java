/*
 * Turns help-request records from JSON into serializable beans. SelfBean.parse(JSONArray) walks
 * the array in order and hands each element to SelfBean.parse(JSONObject), which copies every
 * snake_case key it finds into the matching camelCase field and builds ImageInfo entries from a
 * nested "image" array. The outer OneKeyHelpBean only carries a list of these records through
 * getSelf and setSelf, and is filled only by a caller passing that list to setSelf. Accessors keep
 * the JSON key spelling (getChild_id, setLost_time) even though the fields they touch are
 * camelCase.
 */
package com.elneto.mibaby.me.onekeyhelp.bean;

import com.elneto.mibaby.common.bean.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder for one response's list of records; being Serializable, it and each SelfBean can be
 * passed whole between components that accept serialized objects.
 */
public class OneKeyHelpBean implements Serializable {

    /**
     * Null until setSelf is called; getSelf hands back this same list reference rather than a
     * copy.
     */
    public List<SelfBean> self;

    public List<SelfBean> getSelf() {
        return self;
    }

    public void setSelf(List<SelfBean> self) {
        this.self = self;
    }

    /**
     * One help-request record. Its fields are public, so parse writes them directly instead of
     * going through the setters below.
     */
    public static class SelfBean implements Serializable {

        public String helpId;
        public String publisherId;
        public String childName;
        public String lostTime;
        public String childId;
        public String location;
        public String contact1;
        public String contactPhone1;
        public String contact2;
        public String contactPhone2;
        public String content;
        public String verifyId;
        public String verifyTime;
        public String verifyMessage;
        public String updateTime;
        public String createTime;
        /**
         * Stays 0 when the "status" key is absent, so a missing status cannot be told apart from
         * an explicit 0; the same holds for id and views.
         */
        public int status;
        public int id;
        public String info;
        public int views;
        /**
         * Starts as an empty list so parse can append images without a null check; getImage
         * returns this live list and setImage replaces it outright, null included.
         */
        public List<ImageInfo> image = new ArrayList<>();




        /**
         * Output keeps the input order, and an empty array yields an empty list. An exception from
         * any element ends the whole call, so no partial list is returned.
         */
        public static List<SelfBean> parse(JSONArray jsonArray) throws Exception{

            List<SelfBean> list = new ArrayList<>();
            for (int i = 0;i < jsonArray.length();i ++) {
                SelfBean bean = new SelfBean();
                JSONObject object = jsonArray.getJSONObject(i);
                bean = parse(object);
                list.add(bean);
            }


            return list;
        }


        /**
         * Getter and setter names follow the JSON keys read in parse, such as child_id for
         * childId, so a search for a key finds its accessors too.
         */
        public String getChild_id() {
            return childId;
        }

        public String getChild_name() {
            return childName;
        }

        public String getContact_1() {
            return contact1;
        }

        public String getContact_2() {
            return contact2;
        }

        public String getContact_phone_1() {
            return contactPhone1;
        }

        public String getContact_phone_2() {
            return contactPhone2;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return createTime;
        }

        public String getHelp_id() {
            return helpId;
        }

        public int getId() {
            return id;
        }

        public List<ImageInfo> getImage() {
            return image;
        }

        public String getInfo() {
            return info;
        }

        public String getLocation() {
            return location;
        }

        public String getLost_time() {
            return lostTime;
        }

        public String getPublisher_id() {
            return publisherId;
        }

        public int getStatus() {
            return status;
        }

        public String getUpdate_time() {
            return updateTime;
        }

        public String getVerify_id() {
            return verifyId;
        }

        public String getVerify_message() {
            return verifyMessage;
        }

        public String getVerify_time() {
            return verifyTime;
        }

        public int getViews() {
            return views;
        }

        public void setChild_id(String child_id) {
            this.childId = child_id;
        }

        public void setChild_name(String child_name) {
            this.childName = child_name;
        }

        public void setContact_1(String contact_1) {
            this.contact1 = contact_1;
        }

        public void setContact_2(String contact_2) {
            this.contact2 = contact_2;
        }

        public void setContact_phone_1(String contact_phone_1) {
            this.contactPhone1 = contact_phone_1;
        }

        public void setContact_phone_2(String contact_phone_2) {
            this.contactPhone2 = contact_phone_2;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreate_time(String create_time) {
            this.createTime = create_time;
        }

        public void setHelp_id(String help_id) {
            this.helpId = help_id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(List<ImageInfo> image) {
            this.image = image;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setLost_time(String lost_time) {
            this.lostTime = lost_time;
        }

        public void setPublisher_id(String publisher_id) {
            this.publisherId = publisher_id;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpdate_time(String update_time) {
            this.updateTime = update_time;
        }

        public void setVerify_id(String verify_id) {
            this.verifyId = verify_id;
        }

        public void setVerify_message(String verify_message) {
            this.verifyMessage = verify_message;
        }

        public void setVerify_time(String verify_time) {
            this.verifyTime = verify_time;
        }

        public void setViews(int views) {
            this.views = views;
        }

        /**
         * Each key is guarded by has, so an absent key leaves the field at its default: null for
         * strings, 0 for ints, an empty image list. A key that is present but cannot be read as
         * the requested type makes getInt, getString or getJSONArray throw, and the exception ends
         * the parse.
         */
        public static SelfBean parse(JSONObject jsonObject) throws Exception {
            SelfBean bean = new SelfBean();
            if (jsonObject.has("id")){
                bean.id = jsonObject.getInt("id");
            }
            if (jsonObject.has("help_id")){
                bean.helpId = jsonObject.getString("help_id");
            }
            if (jsonObject.has("publisher_id")){
                bean.publisherId = jsonObject.getString("publisher_id");
            }
            if (jsonObject.has("create_time")){
                bean.createTime = jsonObject.getString("create_time");
            }
            if (jsonObject.has("child_name")){
                bean.childName = jsonObject.getString("child_name");
            }
            if (jsonObject.has("lost_time")){
                bean.lostTime = jsonObject.getString("lost_time");
            }
            if (jsonObject.has("child_id")){
                bean.childId = jsonObject.getString("child_id");
            }
            if (jsonObject.has("location")){
                bean.location = jsonObject.getString("location");
            }
            if (jsonObject.has("contact_1")){
                bean.contact1 = jsonObject.getString("contact_1");
            }
            if (jsonObject.has("contact_phone_1")){
                bean.contactPhone1 = jsonObject.getString("contact_phone_1");
            }
            if (jsonObject.has("contact_2")){
                bean.contact2 = jsonObject.getString("contact_2");
            }
            if (jsonObject.has("contact_phone_2")){
                bean.contactPhone2 = jsonObject.getString("contact_phone_2");
            }
            if (jsonObject.has("content")){
                bean.content = jsonObject.getString("content");
            }
            if (jsonObject.has("verify_id")){
                bean.verifyId = jsonObject.getString("verify_id");
            }
            if (jsonObject.has("verify_time")){
                bean.verifyTime = jsonObject.getString("verify_time");
            }
            if (jsonObject.has("verify_message")){
                bean.verifyMessage = jsonObject.getString("verify_message");
            }
            if (jsonObject.has("update_time")){
                bean.updateTime = jsonObject.getString("update_time");
            }
            if (jsonObject.has("status")){
                bean.status = jsonObject.getInt("status");
            }
            if (jsonObject.has("info")){
                bean.info = jsonObject.getString("info");
            }
            if (jsonObject.has("views")){
                bean.views = jsonObject.getInt("views");
            }
            // Each element of "image" must be a JSONObject, or getJSONObject throws. Images are
            // appended to the bean's existing list, which is empty at this point because the bean
            // is new.
            if (jsonObject.has("image")){
                JSONArray array = jsonObject.getJSONArray("image");
                for (int j = 0;j < array.length();j ++) {
                    JSONObject iJo = array.getJSONObject(j);
                    ImageInfo info = new ImageInfo();
                    // The sub-keys oss_url, image_id and isPortrait are each optional; when one is
                    // missing its setter is simply not called on that ImageInfo.
                    if (iJo.has("oss_url")){
                        info.setUrl(iJo.getString("oss_url"));
                    }
                    if (iJo.has("image_id")){
                        info.setId(iJo.getString("image_id"));
                    }
                    if (iJo.has("isPortrait")){
                        int isPortrait = iJo.getInt("isPortrait");
                        // Only the value 1 counts as portrait; for example 0, 2 or -1 all give
                        // false.
                        info.setPortrait(isPortrait == 1 ? true : false);
                    }
                    // The ImageInfo is added even when none of its three keys were present, so the
                    // list length always equals the JSON array length.
                    bean.image.add(info);
                }
            }



            // The bean returned here is what the array overload stores in its list, one per
            // element.
            return bean;
        }
    }
}
