/*
 * A text view that places itself in a container at a given pixel offset.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.customview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 贴在照片上的文字标签，放在编辑区的 (x, y) 处
 */
public class LabelView extends TextView {

    public LabelView(Context context) {
        super(context);
    }

    public void addTo(ViewGroup parent, int x, int y) {
        // The margins act as the offset only when the parent is a RelativeLayout, because other
        // layouts read their own parameter types.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        parent.addView(this, params);
    }
}
