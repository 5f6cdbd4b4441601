/*
 * Holds one banner's id, image address, title and link. The fields keep the JSON key spelling so
 * that reading by field name fills them.
 */
package com.elneto.mibaby.common.bean;

/**
 * 广告横幅（由 Gson 按字段名读入）：广告 ID、图片地址、标题、点开的网页。
 */
public class BannerBean {
    public String adv_id;
    public String img_url;
    public String title;
    public String url;

    public String getAdv_id() {
        return adv_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
