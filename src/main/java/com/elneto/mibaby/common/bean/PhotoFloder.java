/*
 * Groups the images of one album folder under its name, with a flag marking the folder currently
 * chosen.
 */
package com.elneto.mibaby.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机相册里的一个文件夹：名字、其中的图片、是否是当前选中的文件夹。
 */
public class PhotoFloder {
    public String name;
    /**
     * Starts empty, never null. Callers add to the list that getPhotoList returns.
     */
    public List<ImageInfo> photoList = new ArrayList<ImageInfo>();
    public boolean isSelected;

    public String getName() {
        return name;
    }

    public List<ImageInfo> getPhotoList() {
        return photoList;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
