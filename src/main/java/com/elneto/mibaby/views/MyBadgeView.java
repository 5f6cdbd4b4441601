/*
 * Creates a small red oval and, when the target has a ViewGroup parent, wraps the target in a new
 * FrameLayout that takes over its slot. The badge sits on top of it. The badge's FrameLayout
 * params carry its gravity and margins, and every setter rebuilds them through applyLayout. The
 * badge starts hidden; show and hide only toggle visibility.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读红点：把目标视图包进一个 FrameLayout，红点叠在它的一角，show/hide 显示或隐藏。
 */
public class MyBadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Any value other than the four named non-default positions falls back to top right in
     * applyLayout.
     */
    public int badgePosition = POSITION_TOP_RIGHT;
    public int horizontalMargin;
    public int verticalMargin;

    public MyBadgeView(Context context, View target) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#F2453D"));
        setBackgroundDrawable(dot);
        setVisibility(View.GONE);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        // Must be set before applyLayout, which casts getLayoutParams to FrameLayout.LayoutParams.
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        applyLayout();
        // Without a ViewGroup parent, no container is made and the badge is attached nowhere.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // The container takes the target's index and original layout params, so it fills the
            // target's place in the parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, lp);
            // Inside the container the target wraps its content, and the container sizes to it.
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Added after the target, so it is drawn over it.
            container.addView(this);
        }
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyLayout();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        applyLayout();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // The same margins go on opposite sides. Gravity decides which pair applies, moving the
        // dot inward from its corner.
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(lp);
    }
}
