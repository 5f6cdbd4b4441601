/*
 * Paints nothing and reports its current bounds as its intrinsic size, so whoever calls setBounds
 * decides the size that a view measuring this drawable sees.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.customview.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 透明的占位图：只给出页面的大小（边界即固有宽高），让编辑区按页面缩放
 */
public class SimpleDrawable extends Drawable {

    @Override
    public int getIntrinsicWidth() {
        // Follows getBounds, so the size is 0 until setBounds is called; bounds of 600 by 800
        // report a width of 600.
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
