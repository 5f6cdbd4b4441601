/*
 * Draws exactly as StatsView and only replaces the unit shown after each count. The one-argument
 * constructor ends in the two-argument one, so the unit is always set.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 班级出勤统计条形图（老师端）：画法同 StatsView，数目是人数。
 */
public class StatsViewTeacher extends StatsView {

    public StatsViewTeacher(Context context) {
        this(context, null);
    }

    public StatsViewTeacher(Context context, AttributeSet attrs) {
        super(context, attrs);
        unit = "人";
    }
}
