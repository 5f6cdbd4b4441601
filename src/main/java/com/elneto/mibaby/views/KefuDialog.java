/*
 * A dialog with an inflated layout whose close view dismisses it. On every show, its window width
 * is set to the value given at construction.
 */
package com.elneto.mibaby.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.elneto.mibaby.R;

/**
 * 联系客服的提示框，宽度由调用方给（通常是屏幕宽）
 */
public class KefuDialog extends Dialog {
    /**
     * In pixels; written to the window's layout width.
     */
    private final int width;

    public KefuDialog(Context context, int width) {
        super(context);
        this.width = width;
        setContentView(R.layout.kefu_dialog);
        findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The width is written into the window attributes after super.show(). Each showing
        // therefore replaces whatever width the window got from the theme or layout.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        getWindow().setAttributes(lp);
    }
}
