/*
 * A ListView that reports the full height of all its rows, so it can sit inside another scrolling
 * view.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部行的ListView，用于嵌在可滚动的页面或列表行中。
 */
public class ListViewEx extends ListView {

    public ListViewEx(Context context) {
        super(context);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As an AT_MOST bound, the largest size a MeasureSpec can carry (30 bits) lets ListView
        // measure every row instead of one screen's worth.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
