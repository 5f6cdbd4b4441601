package com.elneto.mibaby.utils;

import java.math.BigDecimal;

/**
 * 精确计算的加减乘除工具类
 */
public class ArithUtil {
    //默认除法运算精度
    private static final int DEF_DIV_SCALE = 10;

    /**
     * 提供精确的加法运算。
     *
     * @param v1
     *             被加数
     * @param v2
     *             加数
     *
     * @return 两个参数的和
     */
    public static double add(double v1, double v2) {
        // Going through Double.toString keeps the decimal text: new BigDecimal(0.1) would hold the
        // full binary expansion. So add(0.1, 0.2) returns 0.3 rather than 0.30000000000000004. NaN
        // or infinite input throws NumberFormatException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }
    public static float add(float v1, float v2) {
        // v + "" uses Float.toString, giving the same decimal-text behaviour at float precision.
        BigDecimal b1 = new BigDecimal(v1 + "");
        BigDecimal b2 = new BigDecimal(v2 + "");
        return b1.add(b2).floatValue();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1
     *             被减数
     * @param v2
     *             减数
     *
     * @return 两个参数的差
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    public static float subtract(float v1, float v2) {
        BigDecimal b1 = new BigDecimal(v1 + "");
        BigDecimal b2 = new BigDecimal(v2 + "");
        return b1.subtract(b2).floatValue();
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1
     *             被乘数
     * @param v2
     *             乘数
     *
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    public static float multiply(float v1, float v2) {
        BigDecimal b1 = new BigDecimal(v1 + "");
        BigDecimal b2 = new BigDecimal(v2 + "");
        return b1.multiply(b2).floatValue();
    }

    /**
     * 提供(相对)精确的除法运算，当发生除不尽的情况时，精确到
     * 小数点以后10位，以后的数字四舍五入.
     *
     * @param v1
     *             被除数
     * @param v2
     *             除数
     *
     * @return 两个参数的商
     */
    public static double div(double v1, double v2) {
        // Uses 10 decimal places, rounding half up: div(1, 3) returns 0.3333333333. A zero divisor
        // throws ArithmeticException.
        return div(v1, v2, DEF_DIV_SCALE);
    }

    public static float divide(float v1, float v2) {
        // Fixed at 2 decimal places, rounding half up: divide(2f, 3f) returns 0.67 and divide(1f,
        // 3f) returns 0.33.
        return divide(v1, v2, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 提供(相对)精确的除法运算。当发生除不尽的情况时，由
     * scale参数指
     * 定精度，以后的数字四舍五入.
     *
     * @param v1
     *             被除数
     * @param v2
     *             除数
     * @param scale
     *             表示表示需要精确到小数点以后几位。
     *
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        // A negative scale is rejected here even though BigDecimal itself would accept one.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /***
     * 提供(相对)精确的除法，当发生除不尽时保留scale位小数
     * @param v1 被除数
     * @param v2 除数
     * @param scale 精度
     * @param round_mode
     * @return
     */
    public static float divide(float v1, float v2, int scale,int round_mode) {
        BigDecimal b1 = new BigDecimal(v1 + "");
        BigDecimal b2 = new BigDecimal(v2 + "");
        return b1.divide(b2, scale, round_mode).floatValue();
    }

}
