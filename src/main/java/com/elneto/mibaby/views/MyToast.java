/*
 * Shows a text toast with a rounded, padded custom background. A cancel() is posted on the main
 * looper after the requested number of milliseconds. The Toast's own duration is fixed at long;
 * mDuration controls when cancel runs.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 显示任意毫秒数的提示（系统 Toast 只有长短两种时长）。
 */
public class MyToast {
    public Toast mToast;
    public int mDuration;
    /**
     * Bound to the main looper, so the cancel runs on the UI thread even if show() is called from
     * another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MyToast(Context context, String text, int duration) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CCFF8A3D"));
        bg.setCornerRadius(pad);
        view.setBackgroundDrawable(bg);
        mToast = new Toast(context);
        mToast.setView(view);
        // The long system duration keeps the toast up until the posted cancel() ends it.
        mToast.setDuration(Toast.LENGTH_LONG);
        mDuration = duration;
    }

    public static MyToast makeText(Context context, String text, int duration) {
        return new MyToast(context, text, duration);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        mToast.show();
        // Each show() posts its own cancel, timed from that call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.cancel();
            }
        }, mDuration);
    }
}
