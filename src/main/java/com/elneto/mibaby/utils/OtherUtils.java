/*
 * Holds one dp-to-pixel conversion with the same formula as DisplayUtils.Dp2Px.
 */
package com.elneto.mibaby.utils;

import android.content.Context;

public class OtherUtils {

    /**
     * dp 转为当前屏幕密度下的像素
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest for positive values: 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
