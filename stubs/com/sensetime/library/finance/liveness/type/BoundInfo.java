// Stand-in for the SenseTime face-liveness library, which is not served here.
package com.sensetime.library.finance.liveness.type;

/**
 * Stand-in for the liveness library's detection boundary: a square given by its corner and side.
 */
public class BoundInfo {

    private final int x;
    private final int y;
    private final int radius;

    public BoundInfo(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRadius() {
        return radius;
    }
}
