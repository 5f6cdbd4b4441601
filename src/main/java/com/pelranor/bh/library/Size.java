package com.pelranor.bh.library;

/**
 * 图像宽高信息
 */
public final class Size {

    /**
     * This is fully qualified because this class's own name, Size, hides the library type of the
     * same name.
     */
    public com.sensetime.library.finance.common.type.Size size;

    /**
     * 人脸检测边框为矩形，构造方法返回一个边框大小信息 {@link Size}
     *
     * @param width 宽
     * @param height 高
     */
    public Size(int width, int height) {
        // All getters read this object. The field is public, so they follow any replacement.
        size = new com.sensetime.library.finance.common.type.Size(width, height);
    }

    public com.sensetime.library.finance.common.type.Size getSize() {
        return size;
    }

    /**
     * 输出宽
     * @return 宽
     */
    public int getWidth() {
        return size.getWidth();
    }

    /**
     * 输出高
     * @return 高
     */
    public int getHeight() {
        return size.getHeight();
    }

    @Override
    public String toString() {
        return "Size[Width: " + getWidth() + ", Height: " + getHeight() + "]";
    }
}
