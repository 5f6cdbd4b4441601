/*
 * Draws the lottery wheel background: a filled outer disc, a gray disc inset by 16 dp, and six pie
 * sectors in two alternating colors inset by 15 dp and rotated by offsetAngle. Private helpers
 * turn offsets from the center into angles and sector indexes. whichSector normalizes the angle
 * and tests it against each sector with isSelect, while getRoundX and getRoundY place a point at a
 * sector's angle.
 */
package com.elneto.mibaby.me.micredits.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.Loger;

public class RoundView extends ImageView{
    public Paint paint;
    public Context mContext;
    // 每一块奖盘间隔的度数
    public static final float childAngle = 360/RoundView.childMenuSize; // = 60
    public static final int childMenuSize=6;
    // 偏移量
    public float offsetAngle = 360 / childMenuSize / 2; // = 30
    public int height, width;

    public RoundView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;

        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * 判断两个角度相对运动方向，如果为正数，说明一个从加一个从减，表示顺时针\n
     * 如果为负数，则表示逆时针
     */
    private double calculateScrollAngle(float x1, float y1, float x2, float y2) {
        // 反正切获取的是弧度，(-π,π]
        double cita1 = Math.atan2(y1, x1);
        double cita2 = Math.atan2(y2, x2);
        // atan2 results lie in (-180,180], so the rounded difference spans (-360,360); e.g. (1,0)
        // to (0,1) gives 90.
        return Math.round((cita2 - cita1) / Math.PI * 180);
    }

    private void drawArc(Canvas canvas, RectF rectf) {
        // Sector i starts at i*60+30 degrees, measured clockwise from 3 o'clock by Canvas.drawArc,
        // so starts run 30, 90, ..., 330; even and odd sectors alternate colors.
        for (int i = 0; i <  childMenuSize; i++) {
            if (i % 2 == 0) {
                paint.setColor(mContext.getResources()
                        .getColor(R.color.lottery_sector1));
                paint.setStyle(Style.FILL);
                canvas.drawArc(rectf, i * childAngle + offsetAngle, childAngle,
                        true, paint);
            } else {
                paint.setColor(mContext.getResources()
                        .getColor(R.color.lottery_sector2));
                paint.setStyle(Style.FILL);
                canvas.drawArc(rectf, i * childAngle + offsetAngle, childAngle,
                        true, paint);
            }
        }
    }


    /**
     * 计算弧上子扇区中点坐标,角度单位为度数
     */
    private double getRoundX(float radius, int number,
                             int totalnumber, float angle) {
        // The angle is number/totalnumber of a full turn plus angle converted from degrees; e.g.
        // radius 100, number 1 of 6 and angle 30 give 90 degrees, so x 0 and getRoundY 100.
        return radius * Math.cos((2.0 * number * Math.PI) / totalnumber
                + angle * (Math.PI / 180.0));
    }

    private double getRoundY(float radius, int number,
                             int totalnumber, float angle) {
        return radius * Math.sin((2.0 * number * Math.PI) / totalnumber
                + angle * (Math.PI / 180.0));
    }

    /**
     * 判断当前角度是否处于第number个子扇区中
     */
    private boolean isSelect(double degree, int number, double offsetDegree) {
        // % binds tighter than +, so the open range is (number*60+offset, (number+1)*60+offset);
        // e.g. sector 0 with offset 30 covers 30 to 90, ends excluded.
        return degree > number * childAngle + offsetDegree % 360
                && degree < (number + 1) * childAngle + offsetDegree % 360;
    }

    /**
     * 根据当前点(x,y)获取在圆盘中处于第几区间
     */
    private int whichSector(double dx, double dy, double distance) {
        double radius = Math.sqrt(dx * dx + dy * dy);
        // 当前角度
        double cutAngle = Math.round(Math.atan2(dy, dx) / Math.PI * 180);
        if (cutAngle < 0) {
            cutAngle += 360;
        }
        // 偏移量，角度值
        double offsetDegree = offsetAngle % 360 < 0 ? offsetAngle % 360 + 360
                : offsetAngle % 360;
        // Points farther than distance from the center return -2 before any sector test.
        if (radius > distance) {
            return -2;
        }
        // The second test adds 360, so angles past the wrap still fall into the last sector, which
        // spans 330 to 390; e.g. 10 is tested as 370. An angle exactly on a border such as 90
        // matches nothing and yields -1.
        for (int i = 0; i < childMenuSize; i++) {
            // C1,C2互斥
            if (isSelect(cutAngle, i, offsetDegree)) {
                return i;// C1
            } else if (isSelect(cutAngle + 360, i, offsetDegree)) {
                return i;// C2
            }
        }
        return -1;// 不在任何扇区内
    }


    @Override
    public void onDraw(Canvas canvas) {
        RectF oval = new RectF(0, 0, 400, 400);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setColor(mContext.getResources().getColor(R.color.lottery_round));
        // The gray disc drawn next leaves a 16 dp ring of this color, and the sectors drawn last
        // cover most of the gray.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, //大圆
                paint);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                getWidth() / 2 -  DisplayUtils.Dp2Px(mContext,16), //小圆半径
                paint);
        Loger.e("onDraw1: ", getWidth()+"  "+getHeight());
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        // drawArc resets the style to FILL for every sector, so the STROKE set above does not
        // apply to them.
        drawArc(canvas, new RectF(DisplayUtils.Dp2Px(mContext,15), DisplayUtils.Dp2Px(mContext,15),//弧线
                getWidth() - DisplayUtils.Dp2Px(mContext,15),
                getHeight() - DisplayUtils.Dp2Px(mContext,15)));

        Loger.e("onDraw: ", getWidth()+"  "+getHeight());

    }
}
