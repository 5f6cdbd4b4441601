/*
 * Chronometer that keeps running regardless of window visibility, by always forwarding VISIBLE to
 * the base class instead of the visibility it receives.
 */
package com.elneto.mibaby.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer {
    public MyChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Passing VISIBLE instead of the real value means the base class treats the window as
        // shown even when it is hidden, so the displayed time keeps updating.
        super.onWindowVisibilityChanged(VISIBLE);
    }

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChronometer(Context context) {
        super(context);
    }
}
