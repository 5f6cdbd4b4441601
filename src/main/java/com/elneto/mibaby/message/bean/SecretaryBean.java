/*
 * Carries one assistant message from the server reply, all kept as text: its id, kind, title,
 * body, picture address, link address and time.
 */
package com.elneto.mibaby.message.bean;

/**
 * 小秘书消息，由Gson按接口字段名解析；type 10050 可点开链接，10051 仅文字
 */
public class SecretaryBean {

    /**
     * Fields start as empty strings rather than null, so a field the reply leaves out reads as ""
     * through its getter.
     */
    public String msgId = "";
    /**
     * The kind is held as text, e.g. "10050", not as a number.
     */
    public String type = "";
    public String title = "";
    public String content = "";
    public String imgUrl = "";
    public String url = "";
    public String time = "";

    public String getMsgId() {
        return msgId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }
}
