// Stand-in for the SenseTime face-liveness library, which is not served here.
package com.sensetime.library.finance.common.type;

/**
 * Stand-in for the liveness library's image size.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
