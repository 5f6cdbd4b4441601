/*
 * Holds one image file path, readable through the field or through getPath.
 */
package com.elneto.mibaby.albumproduct.bean;

/**
 * 手机里的一张照片（作册编辑页底部照片条的一项）
 */
public class ImageBean {
    public String path;

    public ImageBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
