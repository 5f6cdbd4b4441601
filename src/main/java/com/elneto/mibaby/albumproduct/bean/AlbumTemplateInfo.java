/*
 * Holds catalogue data for one album template, built from a JSON object. parse(JSONObject, int)
 * reads each optional key, and imageMode decides whether "image" is one URL string or an array of
 * objects. Each "edition" entry becomes a Type, whose cover colours and sizes are read through
 * CoverColor.parse and CoverSize.parse. Errors are caught and printed, so callers get a partly
 * filled object instead of an exception. The list overload parses every element with imageMode 0.
 */
package com.elneto.mibaby.albumproduct.bean;

import com.elneto.mibaby.common.bean.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumTemplateInfo {

    public String templateId;
    public String title;
    public String from;
    public int buyNum;
    public int photoNums;
    /**
     * Kept as the strings received from "width" and "height"; no number conversion is done.
     */
    public String width, height;
    public String priceInterva;
    /**
     * Stays null unless the JSON has an "image" key.
     */
    public List<ImageInfo> imageInfos;
    /**
     * Stays null unless the JSON has an "edition" key; setType and setTypes both replace it.
     */
    public List<Type> types;
    public String templateUrl;
    public String editionName;
    public String content;
    public int dateType, recommendType;
    public int pageCount;

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(int page_count) {
        this.pageCount = page_count;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public int getPhotoNums() {
        return photoNums;
    }

    public void setPhotoNums(int photoNums) {
        this.photoNums = photoNums;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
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

    public String getPriceInterva() {
        return priceInterva;
    }

    public void setPriceInterva(String priceInterva) {
        this.priceInterva = priceInterva;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public List<Type> getTypes() {
        return types;
    }

    public void setTypes(List<Type> types) {
        this.types = types;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String url) {
        this.templateUrl = url;
    }

    public void setType(List<Type> types) {
        this.types = types;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // imageMode 0: "image" is a single url, otherwise an array of objects with "oss_url"
    public static AlbumTemplateInfo parse(JSONObject object, int imageMode) {
        // Created before the try, so an exception still returns this object with every key read
        // before the failure, and every key after it skipped. For example, if "buy_num" cannot be
        // read as an int, templateId and title stay set while width, height and the rest stay null
        // or 0.
        AlbumTemplateInfo info = new AlbumTemplateInfo();
        try {
            if (object.has("template_id"))
                info.templateId = object.getString("template_id");
            if (object.has("title"))
                info.setTitle(object.getString("title"));
            if (object.has("buy_num"))
                info.setBuyNum(object.getInt("buy_num"));
            if (object.has("content_info"))
                info.setContent(object.getString("content_info"));
            if (object.has("width"))
                info.setWidth(object.getString("width"));
            if (object.has("height"))
                info.setHeight(object.getString("height"));
            if (object.has("image_count"))
                info.setPhotoNums(object.getInt("image_count"));
            if (object.has("recommend_type"))
                info.setRecommendType(object.getInt("recommend_type"));
            if (object.has("template_url"))
                info.setTemplateUrl(object.getString("template_url"));
            if (object.has("price_interva"))
                info.setPriceInterva(object.getString("price_interva"));
            if (object.has("date_type"))
                info.setDateType(object.getInt("date_type"));
            if (object.has("image")) {
                // A new list each time, replacing any list set before.
                info.setImageInfos(new ArrayList<ImageInfo>());
                // In mode 0, the "image" string becomes a single ImageInfo. In any other mode,
                // every array element must be an object with "oss_url"; a missing key throws and
                // leaves the list with the images read so far.
                if (imageMode == 0) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setUrl(object.getString("image"));
                    info.getImageInfos().add(imageInfo);
                } else {
                    JSONArray array = object.getJSONArray("image");
                    for (int i = 0; i < array.length(); i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setUrl(array.getJSONObject(i).getString(
                                "oss_url"));
                        info.getImageInfos().add(imageInfo);
                    }
                }
            }
            if (object.has("edition_name"))
                info.setEditionName(object.getString("edition_name"));
            if (object.has("edition")) {
                // Each array entry yields exactly one Type, even when none of its keys are
                // present; missing keys leave that Type's fields unset.
                info.types = new ArrayList<Type>();
                JSONArray array = object.getJSONArray("edition");
                for (int i = 0; i < array.length(); i++) {
                    Type type = new Type();
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.has("edition_name"))
                        type.editionName = obj.getString("edition_name");
                    if (obj.has("edition_id"))
                        type.editionId = obj.getString("edition_id");
                    if (obj.has("postage"))
                        type.postage = obj.getString("postage");
                    if (obj.has("price"))
                        type.price = obj.getString("price");
                    if (obj.has("real_price"))
                        type.realPrice = obj.getString("real_price");
                    if (obj.has("place"))
                        type.place = obj.getString("place");
                    // CoverColor.parse catches its own errors and returns the colours read so far,
                    // so a bad colour entry does not end this loop.
                    if (obj.has("cover_color"))
                        type.coverColors = CoverColor.parse(obj
                                .getJSONArray("cover_color"));
                    if (obj.has("cover_size"))
                        type.coverSizes = CoverSize.parse(obj
                                .getJSONArray("cover_size"));
                    info.types.add(type);
                }
            }
            if (object.has("from")) {
                info.setFrom(object.getString("from"));
            }
            if (object.has("page_count")) {
                info.setPageCount(object.getInt("page_count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Always uses imageMode 0, so "image" is read as a single URL string. An element that is not a
     * JSON object throws, and the returned list then holds only the entries parsed before it; an
     * empty array gives an empty list.
     */
    public static List<AlbumTemplateInfo> parse(JSONArray array) {
        List<AlbumTemplateInfo> infos = new ArrayList<AlbumTemplateInfo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                infos.add(parse(object, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }
}
