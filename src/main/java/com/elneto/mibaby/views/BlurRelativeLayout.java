/*
 * A RelativeLayout with nothing of its own; only the two-argument constructor that layout
 * inflation calls is declared.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 头部背景区：其背景由页面设为模糊后的图片(BlurCalculate)
 */
public class BlurRelativeLayout extends RelativeLayout {

    public BlurRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
