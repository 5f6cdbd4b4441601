// Stand-in for the face-liveness library, which is not served here.
package com.pridelia.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * Stand-in for the liveness library's pager scroller: every page change takes the same time.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
