/*
 * Shows the same pager as ShowImage, but urlOf always returns the server address and ignores any
 * local file.
 */
package com.elneto.mibaby.common.activity;

import com.elneto.mibaby.common.bean.ImageInfo;

/**
 * 看别人发的图（动态、通知、成长记录）：同 ShowImage，但总是看服务器上的原图。
 */
public class ShowImage2 extends ShowImage {

    @Override
    public String urlOf(ImageInfo info) {
        return info.getUrl();
    }
}
