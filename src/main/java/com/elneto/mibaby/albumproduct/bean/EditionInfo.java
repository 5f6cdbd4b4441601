/*
 * Turns an album's JSON description into an EditionInfo holding its template, title, cover flags,
 * page and image counts, cover dimensions, a list of purchasable editions and an optional delivery
 * address. EditionInfo.parse reads the top-level keys and hands the nested objects to
 * EditionBean.parse and AddressBean.parse. Every parse here declares throws Exception and catches
 * nothing, so one bad value aborts the whole parse and the caller receives no partial object. Keys
 * that are absent leave fields at their defaults rather than failing.
 */
package com.elneto.mibaby.albumproduct.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑的版本信息
 */

public class EditionInfo {

    public String template_id; 	// 模板ID
    public String title;    //专辑标题
    public String image;    //专辑封面小图
    /**
     * Copied as an int from have_cover; stays 0 when the key is absent.
     */
    public int haveCover;    // 是否有专辑封面
    /**
     * Filled from the JSON key size as a plain string; it is not turned into a CoverSize object
     * here.
     */
    public String coverSize;         // 封面大小
    public int pageCount;            // 专辑页数
    public int imageCount;            // 专辑图片数
    public String backgroundColor;            // 内页背景色
    /**
     * Width and height come from the keys cover_real_width and cover_real_height, not from width
     * and height.
     */
    public String width;            // 封面宽度
    public String height;            // 封面高度
    /**
     * Stays null when the edition key is absent, but becomes an empty list when the key holds an
     * empty array, so callers must handle both cases.
     */
    public List<EditionBean> edition; 	// 版本
    /**
     * Stays null unless the address key holds a JSON object.
     */
    public AddressBean address;  		// 用户的收货地址


    /**
     * One purchasable edition of the album, with its own postage, prices and place, all kept as
     * strings.
     */
    public static class EditionBean {

        public String edition_id;
        public String edition_name;
        public String postage;
        public String price;
        public String real_price;
        public String place;

        /**
         * Sets only the keys that are present and lets any exception escape to EditionInfo.parse,
         * which then discards the whole result.
         */
        public static EditionBean parse(JSONObject jsonObject) throws Exception {
            EditionBean editionBean = new EditionBean();
            if (jsonObject.has("edition_id")) {
                editionBean.setEdition_id(jsonObject.getString("edition_id"));
            }
            if (jsonObject.has("edition_name")) {
                editionBean.setEdition_name(jsonObject.getString("edition_name"));
            }
            if (jsonObject.has("postage")) {
                editionBean.setPostage(jsonObject.getString("postage"));
            }
            if (jsonObject.has("price")) {
                editionBean.setPrice(jsonObject.getString("price"));
            }
            if (jsonObject.has("real_price")) {
                editionBean.setReal_price(jsonObject.getString("real_price"));
            }
            if (jsonObject.has("place")) {
                editionBean.setPlace(jsonObject.getString("place"));
            }
            return editionBean;
        }

        public String getEdition_id() {
            return edition_id;
        }

        public void setEdition_id(String edition_id) {
            this.edition_id = edition_id;
        }

        public String getEdition_name() {
            return edition_name;
        }

        public void setEdition_name(String edition_name) {
            this.edition_name = edition_name;
        }

        public String getPostage() {
            return postage;
        }

        public void setPostage(String postage) {
            this.postage = postage;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getReal_price() {
            return real_price;
        }

        public void setReal_price(String real_price) {
            this.real_price = real_price;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }
    }

    /**
     * A delivery address nested under the album JSON.
     */
    public static class AddressBean {
        public String address_id;		// 该地址的ID
        public String name;		    // 收货人姓名
        public String phone;		    // 收货人的手机号
        /**
         * The address text and the three region names start as an empty string, so an absent key
         * leaves "" there. address_id, name and phone have no initializer and stay null in the
         * same case.
         */
        public String address = "";		    // 详细地址
        public String province_name = "";	        // 省名称
        public String city_name = "";		    // 市名称
        public String district_name = "";		    // 地区名称
        public int is_default;			// 是否默认地址


        /**
         * Like EditionBean.parse, this reads each present key through the setters and propagates
         * any failure rather than returning a partial address.
         */
        public static AddressBean parse(JSONObject jsonObject) throws Exception {
            AddressBean addressBean = new AddressBean();
            if (jsonObject.has("address_id")) {
                addressBean.setAddress_id(jsonObject.getString("address_id"));
            }
            if (jsonObject.has("name")) {
                addressBean.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("phone")) {
                addressBean.setPhone(jsonObject.getString("phone"));
            }
            if (jsonObject.has("address")) {
                addressBean.setAddress(jsonObject.getString("address"));
            }
            if (jsonObject.has("is_default")) {
                addressBean.setIs_default(jsonObject.getInt("is_default"));
            }
            if (jsonObject.has("province_name")) {
                addressBean.setProvince_name(jsonObject.getString("province_name")); // 省名称
            }
            if (jsonObject.has("district_name")) {
                addressBean.setDistrict_name(jsonObject.getString("district_name"));// 区名称
            }
            if (jsonObject.has("city_name")) {
                addressBean.setCity_name(jsonObject.getString("city_name"));    // 市名称
            }
            return addressBean;
        }

        public String getAddress_id() {
            return address_id;
        }

        public void setAddress_id(String address_id) {
            this.address_id = address_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getIs_default() {
            return is_default;
        }

        public void setIs_default(int is_default) {
            this.is_default = is_default;
        }

        public String getProvince_name() {
            return province_name;
        }

        public void setProvince_name(String province_name) {
            this.province_name = province_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getDistrict_name() {
            return district_name;
        }

        public void setDistrict_name(String district_name) {
            this.district_name = district_name;
        }
    }

    /**
     * Reads each present top-level key into the new object, then delegates the nested address
     * object and the edition array to the nested parsers. Because nothing is caught here, a
     * failure in any key, such as a non-numeric page_count or a malformed edition element, throws
     * out of this method and loses everything parsed so far.
     */
    public static EditionInfo parse(JSONObject jsonObject) throws Exception {
        EditionInfo editioninfo = new EditionInfo();
        if (jsonObject.has("template_id")) {
            editioninfo.setTemplate_id(jsonObject.getString("template_id"));
        }
        if (jsonObject.has("title")) {
            editioninfo.setTitle(jsonObject.getString("title"));
        }
        if (jsonObject.has("image")) {
            editioninfo.setImage(jsonObject.getString("image"));
        }
        if (jsonObject.has("page_count")) {
            editioninfo.setPageCount(jsonObject.getInt("page_count"));
        }
        // The JSON names for the cover dimensions differ from the field names they fill.
        if (jsonObject.has("cover_real_width")) {
            editioninfo.setWidth(jsonObject.getString("cover_real_width"));
        }
        if (jsonObject.has("cover_real_height")) {
            editioninfo.setHeight(jsonObject.getString("cover_real_height"));
        }
        if (jsonObject.has("have_cover")) {
            editioninfo.setHaveCover(jsonObject.getInt("have_cover"));
        }
        if (jsonObject.has("background_color")) {
            editioninfo.setBackgroundColor(jsonObject.getString("background_color"));
        }
        if (jsonObject.has("image_count")) {
            editioninfo.setImageCount(jsonObject.getInt("image_count"));
        }
        if (jsonObject.has("address")) {
            // The value type is checked first because the address key can hold something other
            // than an object. In that case the address field is left null instead of failing on
            // getJSONObject.
            Object obj = jsonObject.get("address");
            if (obj instanceof JSONObject) {
                editioninfo.setAddress(AddressBean.parse(jsonObject.getJSONObject("address")));
            }
        }
        if (jsonObject.has("edition")) {
            // The list is created before the loop so that the add calls below have a target;
            // getEdition() returns this same list.
            editioninfo.setEdition(new ArrayList<EditionBean>());
            JSONArray jsonArray = jsonObject.getJSONArray("edition");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element must be a JSON object. Editions keep their array order, and the
                // first element that fails to parse aborts the whole parse.
                EditionBean editionBean = EditionBean.parse(jsonArray.getJSONObject(i));
                editioninfo.getEdition().add(editionBean);
            }
        }
        if (jsonObject.has("size")) {
            // The size value is stored as-is into coverSize.
            editioninfo.setCoverSize(jsonObject.getString("size"));
        }
        return editioninfo;
    }


    /**
     * The accessors mirror the public fields. parse writes through the setters, so any logic added
     * to a setter also runs while parsing.
     */
    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    public List<EditionBean> getEdition() {
        return edition;
    }

    public void setEdition(List<EditionBean> edition) {
        this.edition = edition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getHaveCover() {
        return haveCover;
    }

    public void setHaveCover(int haveCover) {
        this.haveCover = haveCover;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getCoverSize() {
        return coverSize;
    }

    public void setCoverSize(String coverSize) {
        this.coverSize = coverSize;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
