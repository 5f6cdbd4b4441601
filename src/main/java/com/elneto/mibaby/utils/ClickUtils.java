/*
 * Filters repeated taps with one shared timestamp for the whole app, so a tap on one button counts
 * against the next tap on any other.
 */
package com.elneto.mibaby.utils;

/**
 * 防止连点。
 */
public class ClickUtils {
    private static long lastClickTime;

    /** 距上一次被放行的点击不到 interval 毫秒时返回 true（这次点击应忽略）。 */
    public static synchronized boolean isFastDoubleClick(int interval) {
        long now = System.currentTimeMillis();
        // With interval 500, a tap at 1000 passes; one at 1300 is ignored and leaves the timestamp
        // at 1000; one at 1600 passes. A clock set back, so that now is below the last time, lets
        // the tap through and resets the timestamp.
        if (now - lastClickTime < interval && now >= lastClickTime) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
