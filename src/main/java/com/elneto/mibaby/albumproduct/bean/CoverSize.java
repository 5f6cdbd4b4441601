/*
 * Builds cover size records from JSON objects returned elsewhere, one at a time or as a list. The
 * single-object parse fills fields through the setters and only for keys that are present, so
 * absent keys leave strings null and ints 0. The list parse calls the single-object parse for each
 * array element. Unlike the parsers in EditionInfo, both methods catch every exception, print it
 * and return whatever was built up to that point.
 */
package com.elneto.mibaby.albumproduct.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑封面// 大小
 */

public class CoverSize {

    public String sizeCode;		   	// 大小代码
    public String sizeName;		    // 大小名称
    public int freePost;         // 是否包邮
    public String postage;             // 快递费用
    /**
     * Prices and postage are kept as the strings the JSON holds; nothing here converts them to
     * numbers.
     */
    public String price;             // 原价
    public String realPrice;         // 现价
    public String place;       // 产地
    public String width;			    // 封面宽度
    public String height;				// 封面高度
    public int pageCount;				// 页数
    public int imageCount;				// 图片数


    /**
     * Reads each known key independently, so key order in the JSON does not matter. A missing key
     * is skipped rather than treated as an error, which makes an absent free_post
     * indistinguishable from an explicit 0.
     */
    public static CoverSize parse(JSONObject jsonObject) {
        CoverSize coverSize = new CoverSize();
        try {
            if (jsonObject.has("size_code")) {
                coverSize.setSizeCode(jsonObject.getString("size_code"));
            }
            if (jsonObject.has("size_name")) {
                coverSize.setSizeName(jsonObject.getString("size_name"));
            }
            if (jsonObject.has("free_post")) {
                coverSize.setFreePost(jsonObject.getInt("free_post"));
            }
            if (jsonObject.has("postage")) {
                coverSize.setPostage(jsonObject.getString("postage"));
            }
            if (jsonObject.has("price")) {
                coverSize.setPrice(jsonObject.getString("price"));
            }
            if (jsonObject.has("real_price")) {
                coverSize.setRealPrice(jsonObject.getString("real_price"));
            }
            if (jsonObject.has("place")) {
                coverSize.setPlace(jsonObject.getString("place"));
            }
            if (jsonObject.has("width")) {
                coverSize.setWidth(jsonObject.getString("width"));
            }
            if (jsonObject.has("height")) {
                coverSize.setHeight(jsonObject.getString("height"));
            }
            if (jsonObject.has("page_count")) {
                coverSize.setPageCount(jsonObject.getInt("page_count"));
            }
            if (jsonObject.has("image_count")) {
                coverSize.setImageCount(jsonObject.getInt("image_count"));
            }
        } catch (Exception e) {
            // Swallowing the error means the caller always gets an object back: fields set before
            // the failing key keep their values and later ones stay at their defaults. A null
            // jsonObject also ends here and yields an empty CoverSize.
            e.printStackTrace();
        }
        return coverSize;
    }

    /**
     * Elements are added in array order. The inner parse never throws, so only getJSONObject(i) or
     * a null array reach the catch below; for example, an array of three whose second element is a
     * number gives a list holding just the first entry.
     */
    public static List<CoverSize> parse(JSONArray jsonArray) {
        List<CoverSize> coverSizeList = new ArrayList<CoverSize>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                coverSizeList.add(CoverSize.parse(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coverSizeList;
    }

    /**
     * The accessors mirror the public fields. Both parse methods write through the setters, so any
     * logic added to a setter also runs during parsing.
     */
    public String getSizeCode() {
        return sizeCode;
    }

    public void setSizeCode(String sizeCode) {
        this.sizeCode = sizeCode;
    }

    public String getSizeName() {
        return sizeName;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

    public int getFreePost() {
        return freePost;
    }

    public void setFreePost(int freePost) {
        this.freePost = freePost;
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

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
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

}
