package com.pelranor.bh.library;

import com.sensetime.library.finance.liveness.type.BoundInfo;

/**
 * 边框信息
 */
public final class BoundaryInfo {

    /**
     * The field is public, so it can be replaced from outside; every getter below reads whatever
     * object it holds at the time.
     */
    public BoundInfo info;

    /**
     * 人脸检测边框为矩形，构造方法返回一个边框信息 {@link BoundaryInfo}
     *
     * @param x 左上角点x的坐标
     * @param y 左上角点y的坐标
     * @param radius 边长
     */
    public BoundaryInfo(int x, int y, int radius) {
        info = new BoundInfo(x, y, radius);
    }

    public BoundInfo getInfo() {
        return info;
    }

    /**
     * 输出边框的边长
     * @return 边框边长
     */
    public int getRadius() { return info.getRadius(); }

    /**
     * 输出边框左上角点x的坐标
     * @return x的坐标
     */
    public int getX() {
        return info.getX();
    }

    /**
     * 输出边框左上角点y的坐标
     * @return y的坐标
     */
    public int getY() {
        return info.getY();
    }

    @Override
    public String toString() {
        // The label says BoundInfo, the wrapped type's name, while the class itself is
        // BoundaryInfo.
        return "BoundInfo[X: " + getX() + ", Y: " + getY() + ", Radius: " + getRadius() + "]";
    }
}
