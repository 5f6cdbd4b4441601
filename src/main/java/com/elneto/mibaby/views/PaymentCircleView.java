/*
 * A ring chart with a full light-grey base circle and up to three coloured arcs drawn end to end,
 * clockwise from the top. Segment sizes come from setSweepValue. Where the percentages add up to
 * less than 100, the grey base shows through.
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
 * 缴费统计的环形图：待缴费、在线缴费、线下缴费三段，各占其百分比的角度；全为 0 时只画灰色底环
 */
public class PaymentCircleView extends View {

    /**
     * Index order matches sweeps: not yet paid, paid online, paid offline.
     */
    public static final int[] COLORS = {Color.rgb(0xFF, 0x8A, 0x3D), Color.rgb(0x5B, 0xB8, 0x5D), Color.rgb(0x3F, 0xB7, 0xC7)};
    private final float[] sweeps = new float[3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PaymentCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** 三段的百分比(0-100) */
    public void setSweepValue(float noPay, float online, float offline) {
        // 3.6 degrees per percent, so 25 becomes 90 degrees.
        sweeps[0] = noPay * 3.6f;
        sweeps[1] = online * 3.6f;
        sweeps[2] = offline * 3.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one eighth of the shorter side. The oval is inset by a full stroke, and
        // the stroke is centred on the path. On 200x200, the stroke is 25 and the oval spans
        // 25..175, so the ring covers 12.5..37.5 from each edge.
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        // -90 degrees is the 12 o'clock position. Each arc starts where the previous one ended.
        float start = -90;
        for (int i = 0; i < 3; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawArc(oval, start, sweeps[i], false, paint);
            start += sweeps[i];
        }
    }
}
