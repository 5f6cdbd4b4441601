/*
 * Gates all user swiping behind the public isCanScroll flag. While the flag is false, the pager
 * neither intercepts nor handles touches, so a drag never changes the page; page changes made in
 * code are left alone.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动的ViewPager（传输列表的选择模式下停在当前页）。
 */
public class UploadViewPager extends ViewPager {
    public boolean isCanScroll = true;

    public UploadViewPager(Context context) {
        super(context);
    }

    public UploadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked first, so the pager's own touch handling does not run at all while
        // swiping is off.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
