/*
 * Reuses all the drawing of CircleProgressView and only replaces the arc colour in the
 * constructor; the one-argument constructor goes through the two-argument one, so both get that
 * colour.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 班级出勤率圆环（老师端），画法同 CircleProgressView，弧用绿色。
 */
public class CircleProgressViewTeacher extends CircleProgressView {

    public CircleProgressViewTeacher(Context context) {
        this(context, null);
    }

    public CircleProgressViewTeacher(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = Color.parseColor("#5BB85D");
    }
}
