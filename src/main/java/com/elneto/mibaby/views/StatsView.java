/*
 * Draws three horizontal count bars, each with its label before it and its count plus unit after
 * it. setAttendDay swaps in new counts and requests a redraw. onDraw recomputes every size from
 * the view's current height and width, so nothing carries over between draws.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 出勤统计条形图：三根横条依次是刷卡、代签、未签（setAttendDay 的下标 0、1、2），条长按三者中最大的算，条后写数目。
 */
public class StatsView extends View {
    public static final int[] COLORS = {Color.parseColor("#3FB7C7"), Color.parseColor("#5BB85D"), Color.parseColor("#E53935")};
    public String[] labels = {"刷卡", "代签", "未签"};
    public String unit = "天";
    /**
     * The caller's array is kept as is, not copied, so later changes to it show on the next draw.
     */
    public int[] attendDay = {0, 0, 0};
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StatsView(Context context) {
        super(context);
    }

    public StatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAttendDay(int[] attendDay) {
        this.attendDay = attendDay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starting at 1 keeps the division below from dividing by zero; with counts {0,0,0} every
        // bar has zero length.
        int max = 1;
        // Both loops stop at three rows or at the array's length, whichever is smaller, so a
        // shorter array draws fewer rows.
        for (int i = 0; i < 3 && i < attendDay.length; i++) {
            max = Math.max(max, attendDay[i]);
        }
        float row = getHeight() / 3f;
        paint.setTextSize(row / 3);
        float left = paint.measureText("刷卡  ");
        // The space after the longest bar holds a count of up to three digits plus the unit.
        float barMax = getWidth() - left - paint.measureText(" 999" + unit);
        for (int i = 0; i < 3 && i < attendDay.length; i++) {
            // Each row is a third of the height, and its bar starts a quarter row down and is half
            // a row tall; a height of 300 puts bar 1 from y 125 to 175.
            float top = row * i + row / 4;
            paint.setColor(Color.parseColor("#666666"));
            canvas.drawText(labels[i], 0, top + row / 3, paint);
            paint.setColor(COLORS[i]);
            // Bars are scaled against the largest count; with counts {20,5,0} the second bar is a
            // quarter of barMax long.
            float right = left + barMax * attendDay[i] / max;
            canvas.drawRect(left, top, right, top + row / 2, paint);
            paint.setColor(Color.parseColor("#333333"));
            canvas.drawText(" " + attendDay[i] + unit, right, top + row / 3, paint);
        }
    }
}
