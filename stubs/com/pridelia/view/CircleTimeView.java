// Stand-in for the face-liveness library, which is not served here.
package com.pridelia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the liveness library's countdown view: a ring that empties as the seconds left go
 * down, with the number of seconds in its middle.
 */
public class CircleTimeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int total = 1;
    private int left;

    public CircleTimeView(Context context) {
        super(context);
    }

    public CircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the full time in seconds, and fills the ring. */
    public void setTime(int seconds) {
        total = Math.max(1, seconds);
        setTimeLeft(total);
    }

    int getTime() {
        return total;
    }

    void setTimeLeft(int seconds) {
        left = seconds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(4, getWidth() / 12f);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(0x2e, 0x9e, 0x4f));
        canvas.drawArc(oval, -90, 360f * left / total, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(left), getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
