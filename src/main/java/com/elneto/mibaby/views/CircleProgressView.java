/*
 * setSweepValue clamps the percentage and asks for a redraw. onDraw sizes the ring from the view,
 * then draws a full grey ring, the coloured arc from the top going clockwise, and the centred
 * label. One Paint is reused, its style switched between stroke and fill; subclasses change color
 * to recolour the arc.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 出勤率圆环：灰色底环上按百分比（0-100）画出勤的弧，中间写百分数。
 */
public class CircleProgressView extends View {
    public int sweepValue;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    public int color = Color.parseColor("#3FB7C7");

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** percent：0 到 100。 */
    public void setSweepValue(int percent) {
        // Out-of-range input is clamped: 120 becomes 100 and -5 becomes 0.
        sweepValue = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by that much so the
        // thick line stays inside; a 200-pixel view gives a 20-pixel ring.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(color);
        // The arc starts at the top: 40% sweeps 144°.
        canvas.drawArc(oval, -90, 360f * sweepValue / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(getHeight() / 6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Half of ascent plus descent is subtracted so the text is centred on the middle line, not
        // sitting on it.
        canvas.drawText(sweepValue + "%", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
