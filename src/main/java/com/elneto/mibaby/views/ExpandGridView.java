/*
 * A GridView that reports the full height of all its rows, so the enclosing scrolling container
 * does the scrolling.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部行的GridView，放在ListView、ScrollView或ViewPager页中时不再自己滚动。
 */
public class ExpandGridView extends GridView {

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size field of a MeasureSpec holds 30 bits, so MAX_VALUE >> 2 is the largest size it
        // can carry. As an AT_MOST bound, it lets GridView measure every row instead of clipping
        // to a visible window.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
