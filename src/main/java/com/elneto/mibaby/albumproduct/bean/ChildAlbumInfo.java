/*
 * Holds one child album record from the server, filled from a JSON object by parse. The array
 * overload maps each element through the object overload. Unlike the template parsers, it lets any
 * JSON error reach the caller. Some keys feed two fields: "have_cover" sets the raw int and the
 * isCover flag, and "image_count" sets both imageCount and photoNum. getThumbElement derives a
 * thumbnail URL from element.
 */
package com.elneto.mibaby.albumproduct.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宝宝相册信息
 */
public class ChildAlbumInfo {
    /**
     * String fields such as postage, totalPrices, width and height keep the server's text as it
     * is; they are not converted to numbers.
     */
    public String albumId, templateId, editionId, childName, title, time, description, editionName, element;
    public String postage, totalPrices, width, height, coverColorName, className, teacherName, uploadImageCount, orderId;
    /**
     * Each int defaults to 0 when its key is missing from the JSON.
     */
    public int status, pageCount, photoNum, hasCover, imageCount, dateType, recommendType, failedNums, recommended;
    /**
     * Derived from "have_cover" during parse and true only when that value is exactly 1.
     */
    public boolean isCover;

    public String getAlbumId() {
        return albumId;
    }

    public boolean isCover() {
        return isCover;
    }

    public void setCover(boolean cover) {
        this.isCover = cover;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    // 缩略图地址：在扩展名前插入 "_t"
    public String getThumbElement() {
        // Returns null when element is null, and element unchanged when it has no dot. The search
        // is for the last dot anywhere in the string, not just in the file name; for example,
        // "img/a.jpg" becomes "img/a_t.jpg".
        String url = element;
        if (url != null) {
            int index = url.lastIndexOf(".");
            if (index != -1) {
                url = url.substring(0, index) + "_t" + url.substring(index);
            }
        }
        return url;
    }

    public int getFailedNums() {
        return failedNums;
    }

    public void setFailedNums(int failedNums) {
        this.failedNums = failedNums;
    }

    public String getUploadImageCount() {
        return uploadImageCount;
    }

    public void setUploadImageCount(String uploadImageCount) {
        this.uploadImageCount = uploadImageCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public String getPostage() {
        return postage;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getTotalPrices() {
        return totalPrices;
    }

    public void setTotalPrices(String totalPrices) {
        this.totalPrices = totalPrices;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getHasCover() {
        return hasCover;
    }

    public void setHasCover(int hasCover) {
        this.hasCover = hasCover;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public String getCoverColorName() {
        return coverColorName;
    }

    public void setCoverColorName(String coverColorName) {
        this.coverColorName = coverColorName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public int getRecommended() {
        return recommended;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    /**
     * Any element that fails to parse, or that is not an object, throws and discards the whole
     * list; an empty array gives an empty list.
     */
    public static List<ChildAlbumInfo> parse(JSONArray array) throws Exception {
        List<ChildAlbumInfo> pics = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            pics.add(parse(object));
        }
        return pics;
    }

    /**
     * Each key is optional, and a missing key leaves its field at null, 0 or false. A present key
     * whose value has the wrong type throws, for example "status" holding text that is not a
     * number.
     */
    public static ChildAlbumInfo parse(JSONObject object) throws Exception {
        ChildAlbumInfo info = new ChildAlbumInfo();

        if (object.has("album_id")) // 相册id
            info.setAlbumId(object.getString("album_id"));
        if (object.has("template_id")) // 模板id
            info.setTemplateId(object.getString("template_id"));
        if (object.has("edition_id")) // 版型id
            info.setEditionId(object.getString("edition_id"));
        if (object.has("child_name")) // 宝贝的名字
            info.setChildName(object.getString("child_name"));
        if (object.has("create_time")) // 相册创建时间
            info.setTime(object.getString("create_time"));
        if (object.has("title")) // 相册标题
            info.setTitle(object.getString("title"));
        if (object.has("description")) // 相册描述
            info.setDescription(object.getString("description"));
        if (object.has("status")) // 相册的状态
            info.setStatus(object.getInt("status"));
        if (object.has("edition_name")) // 相册版型名字
            info.setEditionName(object.getString("edition_name"));
        if (object.has("postage")) // 运费
            info.setPostage(object.getString("postage"));
        if (object.has("element")) // 用来显示相册封面
            info.setElement(object.getString("element"));
        if (object.has("page_count")) // 相册页数
            info.setPageCount(object.getInt("page_count"));
        if (object.has("total_prices")) // 相册总价
            info.setTotalPrices(object.getString("total_prices"));
        // The raw int is kept as it is, so values other than 0 and 1 survive in hasCover even
        // though isCover only tests for 1.
        if (object.has("have_cover"))
            info.setHasCover(object.getInt("have_cover"));

        //是否是封面
        if (object.has("have_cover")) {
            boolean b = object.getInt("have_cover") == 1;
            info.setCover(b);
        }
        //0, 不是封面
        if (object.has("have_cover")) {
            boolean b = object.getInt("have_cover") == 1;
            info.setCover(b == true);
        }

        // The same "image_count" value also fills photoNum below, so after parse the two fields
        // are equal.
        if (object.has("image_count"))
            info.setImageCount(object.getInt("image_count"));
        if (object.has("date_type"))
            info.setDateType(object.getInt("date_type"));
        // The cover's real size fills the generic width and height fields, as strings.
        if (object.has("cover_real_width"))
            info.setWidth(object.getString("cover_real_width"));
        if (object.has("cover_real_height"))
            info.setHeight(object.getString("cover_real_height"));
        if (object.has("image_count"))
            info.setPhotoNum(object.getInt("image_count"));
        if (object.has("image_count"))
            info.setPhotoNum(object.getInt("image_count"));
        if (object.has("image_count"))
            info.setPhotoNum(object.getInt("image_count"));
        // Unlike image_count, this count is read with getString and kept as text.
        if (object.has("upload_image_count"))
            info.setUploadImageCount(object.getString("upload_image_count"));
        if (object.has("cover_color_name"))
            info.setCoverColorName(object.getString("cover_color_name"));
        if (object.has("class_name"))
            info.setClassName(object.getString("class_name"));
        if (object.has("teacher_name"))
            info.setTeacherName(object.getString("teacher_name"));
        // "recommended" and "recommend_type" are separate keys, stored in separate fields.
        if (object.has("recommended"))
            info.setRecommended(object.getInt("recommended"));
        if (object.has("recommend_type"))
            info.setRecommendType(object.getInt("recommend_type"));

        return info;
    }
}
