package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 最高为屏幕一半的ListView（弹出的班级列表），超出部分在列表内滚动。
 */
public class MaxHightListView extends ListView {

    public MaxHightListView(Context context) {
        super(context);
    }

    public MaxHightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = getResources().getDisplayMetrics().heightPixels / 2;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
    }
}
