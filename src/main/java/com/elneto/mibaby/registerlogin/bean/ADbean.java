/*
 * Describes one launch-screen advertisement: its id, name, picture address, link address and
 * display time.
 */
package com.elneto.mibaby.registerlogin.bean;

/**
 * 启动页广告，由Gson按接口字段名解析
 */
public class ADbean {

    /**
     * Until filled, the strings are null and show_duration is 0.
     */
    public String advt_id;
    public String name;
    public String image_url;
    public String link_url;
    /** 显示时长，秒 */
    public int show_duration;

    public String getAdvt_id() {
        return advt_id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLink_url() {
        return link_url;
    }

    public int getShow_duration() {
        return show_duration;
    }
}
