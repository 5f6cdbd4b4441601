/*
 * setSweepValue stores two percentages and asks for a redraw. onDraw paints a full grey disc in
 * the largest centred square, then the present slice from the top going clockwise, then the absent
 * slice right after it, so whatever the two leave uncovered stays grey.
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
 * 全园出勤饼图：缺勤的百分比画红，出勤的画绿，其余（未统计）留灰。
 */
public class AttendanceCircleView extends View {
    public float absentPercent;
    public float presentPercent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AttendanceCircleView(Context context) {
        super(context);
    }

    public AttendanceCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 两个百分比（0-100）：先缺勤，后出勤。 */
    public void setSweepValue(float absentPercent, float presentPercent) {
        this.absentPercent = absentPercent;
        this.presentPercent = presentPercent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // A centred square: for 200 x 100 the oval spans x 50 to 150 and y 0 to 100.
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, 0, 360, true, paint);
        // Percent to degrees: 75% gives 270°.
        float present = 360f * presentPercent / 100;
        paint.setColor(Color.parseColor("#5BB85D"));
        canvas.drawArc(oval, -90, present, true, paint);
        paint.setColor(Color.parseColor("#E53935"));
        // The absent slice starts where present ends: present 75 and absent 20 draw red from 180°
        // for 72°.
        canvas.drawArc(oval, -90 + present, 360f * absentPercent / 100, true, paint);
    }
}
