/*
 * Field names must stay exactly as written in snake_case, because renaming a field stops its key
 * from filling it. Every value, time included, is kept as a String, so no number parsing happens
 * in this class.
 */
package com.elneto.mibaby.attendance.bean;

/**
 * 接送刷卡记录：推送消息与考勤语音列表共用，列表由Gson按字段名解析
 */
public class LogListBean {

    public String card_no;
    public String child_name;
    public String class_id;
    public String oss_url;
    /**
     * Text here, unlike the millisecond long used by AttendInfo.
     */
    public String time;
    /** 播报的文字 */
    public String reader;

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getOss_url() {
        return oss_url;
    }

    public void setOss_url(String oss_url) {
        this.oss_url = oss_url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReader() {
        return reader;
    }

    public void setReader(String reader) {
        this.reader = reader;
    }
}
