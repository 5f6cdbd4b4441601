/*
 * A ViewPager whose touch interception can never throw IllegalArgumentException. If interception
 * fails, the event is simply not intercepted.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩放图片的ViewPager：双指缩放时 ViewPager 的拦截可能抛出 IllegalArgumentException
 * (pointerIndex out of range)，这里吞掉它，不拦截这次触摸。
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves this event with the child, such as a zoomable image, so the
            // pager does not start paging on it.
            return false;
        }
    }
}
