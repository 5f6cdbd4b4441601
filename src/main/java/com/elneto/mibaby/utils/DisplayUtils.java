/*
 * Converts dp and sp sizes to whole pixels, using the screen density for dp and the density scaled
 * by the user's font size for sp.
 */
package com.elneto.mibaby.utils;

import android.content.Context;

/**
 * dp、sp 与像素的换算。
 */
public class DisplayUtils {

    public static int Dp2Px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive sizes: 7dp at density 1.5 is
        // 10.5, plus 0.5 is 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
