/*
 * A ListView that grows with its content up to an optional pixel cap and scrolls internally beyond
 * it.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 有最大高度的ListView（弹出的班级列表）：内容不超过 setListViewHeight 给的高度时按内容高，
 * 超过时停在这个高度、在列表内滚动。
 */
public class MaxHightListView extends ListView {
    /**
     * Any value of 0 or less means no cap, and the parent's spec is used unchanged.
     */
    public int listViewHeight = -1;

    public MaxHightListView(Context context) {
        super(context);
    }

    public MaxHightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listViewHeight > 0) {
            // The parent's spec is replaced, not combined. With a cap of 600, content 400px tall
            // measures 400, and content 900px tall measures 600 and scrolls.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
