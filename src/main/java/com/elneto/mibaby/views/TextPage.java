/*
 * Turns on text selection in both constructors, so the view behaves the same whether it is built
 * in code or inflated from a layout, which uses the two-argument one.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 通知、信件正文：可长按选择复制的文本。
 */
public class TextPage extends TextView {

    public TextPage(Context context) {
        super(context);
        setTextIsSelectable(true);
    }

    public TextPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextIsSelectable(true);
    }
}
