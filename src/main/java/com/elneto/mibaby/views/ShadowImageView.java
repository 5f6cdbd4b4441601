/*
 * Draws three stacked translucent black rectangles, each 1dp further inset than the last. Because
 * they overlap, the view darkens from its edges toward its centre.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 相册页后面的阴影：比图片略大，四周由浅到深的灰色边。
 */
public class ShadowImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowImageView(Context context) {
        super(context);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One density unit, so the inset is 1dp per layer.
        float step = getResources().getDisplayMetrics().density;
        for (int i = 0; i < 3; i++) {
            // Alpha goes 30, 60, 90. The outer 1dp band gets only the first layer, the next band
            // two layers, and the centre all three.
            paint.setColor(Color.argb(30 + i * 30, 0, 0, 0));
            float inset = i * step;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
        }
    }
}
