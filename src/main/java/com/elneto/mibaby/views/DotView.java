/*
 * Draws a column of anti-aliased dots down the whole height of the view, centred horizontally.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 时间轴：沿整个高度画一列圆点。
 */
public class DotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#C8C8C8"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getResources().getDisplayMetrics().density * 1.5f;
        float x = getWidth() / 2f;
        // The dot radius is 1.5dp and the dots are 4r apart, centre to centre, leaving a 2r gap.
        // At density 2, r is 3px, so the centres fall at y = 3, 15, 27 and so on while they stay
        // above the view height.
        for (float y = r; y < getHeight(); y += r * 4) {
            canvas.drawCircle(x, y, r, paint);
        }
    }
}
