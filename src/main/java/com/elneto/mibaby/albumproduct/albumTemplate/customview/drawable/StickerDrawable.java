/*
 * A bitmap drawable that can report a chosen minimum size. While dropShadow is on, it first paints
 * a translucent black rectangle shifted one pixel right and down, then paints the bitmap over it.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.customview.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * 贴在页面上的一张图：画在给定的边界里，编辑时四周带一圈淡阴影（保存成图时关掉）
 */
public class StickerDrawable extends BitmapDrawable {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dropShadow = true;
    private float minWidth, minHeight;

    public StickerDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        // Black at alpha 60 of 255 is a little under a quarter opaque, so the shadow only darkens
        // what lies beneath it.
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
    }

    public void setMinSize(float width, float height) {
        minWidth = width;
        minHeight = height;
    }

    public void setDropShadow(boolean value) {
        dropShadow = value;
    }

    @Override
    public int getMinimumWidth() {
        // Minimums are kept as floats and truncated here, so 99.9 reports 99; both stay 0 until
        // setMinSize is called.
        return (int) minWidth;
    }

    @Override
    public int getMinimumHeight() {
        return (int) minHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // With no bitmap, neither the shadow nor the image is drawn.
        if (getBitmap() == null) {
            return;
        }
        if (dropShadow) {
            Rect b = getBounds();
            // Drawn before the bitmap so the bitmap covers all of it except a one-pixel strip
            // along the right and bottom edges.
            canvas.drawRect(b.left + 1, b.top + 1, b.right + 1, b.bottom + 1, shadowPaint);
        }
        super.draw(canvas);
    }
}
