/*
 * Carries one person's unread counts per module, which decide whether a red dot is drawn. The
 * eight counters start at 0 and contain no logic; callers set and read them. Being Serializable,
 * the object can be put into a Bundle or intent extra.
 */
package com.elneto.mibaby.common.bean;

import java.io.Serializable;

/**
 * 一个孩子（或老师）的各模块未读数，用来显示红点。
 */
public class RedUnReadInfo implements Serializable {
    public int noticeUnRead;
    public int albumUnRead;
    public int growthUnRead;
    /**
     * Counts dynamic-feed items even though its name lacks the UnRead suffix of its neighbours.
     */
    public int dynamic;
    public int noPay;
    public int failPay;
    public int secretaryUnread;
    public int sysMessageUnread;

    public int getNoticeUnRead() {
        return noticeUnRead;
    }

    public void setNoticeUnRead(int noticeUnRead) {
        this.noticeUnRead = noticeUnRead;
    }

    public int getAlbumUnRead() {
        return albumUnRead;
    }

    public void setAlbumUnRead(int albumUnRead) {
        this.albumUnRead = albumUnRead;
    }

    public int getGrowthUnRead() {
        return growthUnRead;
    }

    public void setGrowthUnRead(int growthUnRead) {
        this.growthUnRead = growthUnRead;
    }

    public int getDynamic() {
        return dynamic;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    public int getNoPay() {
        return noPay;
    }

    public void setNoPay(int noPay) {
        this.noPay = noPay;
    }

    public int getFailPay() {
        return failPay;
    }

    public void setFailPay(int failPay) {
        this.failPay = failPay;
    }

    /**
     * This counter and sysMessageUnread have setters only, so they are read through the public
     * fields.
     */
    public void setSecretaryUnread(int secretaryUnread) {
        this.secretaryUnread = secretaryUnread;
    }

    public void setSysMessageUnread(int sysMessageUnread) {
        this.sysMessageUnread = sysMessageUnread;
    }
}
