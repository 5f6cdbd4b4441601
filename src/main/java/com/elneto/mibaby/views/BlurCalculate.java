/*
 * doBlur reads all pixels into an array and runs the same box average twice: along each row into
 * tmp, then down each column back into pix, and writes pix back into the bitmap. average walks
 * lines and positions through lineStep and step, so one routine serves both passes.
 */
package com.elneto.mibaby.views;

import android.graphics.Bitmap;

/**
 * 图片模糊：每个像素取其周围 radius 范围内的平均色，先按行再按列
 */
public class BlurCalculate {

    /** canReuseInBitmap 为 true 且图片可改时直接改原图，否则在副本上模糊 */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius under 1 returns the bitmap unblurred, though it may already be a copy.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Row pass: h lines of w pixels, each line starting at l * w, with neighbours 1 apart.
        average(pix, tmp, h, w, radius, w, 1);
        // Column pass: w lines of h pixels, each starting at column l, with neighbours w apart.
        average(tmp, pix, w, h, radius, 1, w);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void average(int[] in, int[] out, int lines, int len, int r, int lineStep, int step) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is cut off at the edges and n counts only the pixels summed, so with
                // r = 2 the pixel at i = 0 averages 3 pixels.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha from going negative when its top bit is set.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Integer division rounds each channel down before the channels are packed back
                // together.
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
