/*
 * Draws a pointer bitmap with two centered labels and spins it on a background thread.
 * setStopPlace sets the target maxAngel, and setStopRoter(false) starts run. run advances Angel,
 * redraws via postInvalidate and, once Angel reaches maxAngel, stops, clears maxAngel and calls
 * the ICircleview callback. Angel, maxAngel and stopRoter are shared between the UI thread and
 * that spin thread.
 */
package com.elneto.mibaby.me.micredits.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.utils.DisplayUtils;

public class PointView extends ImageView implements Runnable{
    public boolean bInitComplete = false;
    public Bitmap mHourBitmap;
    public String mText, mText2;
    public int mTextSize, mTextSize2, mTextColor;
    public Paint mPaint, mPaint2;
    public Rect mBound, mBound2;
    public Context mContext;

    /**
     * Label bounds are measured once here, from dp sizes converted to pixels, so onDraw can center
     * the text.
     */
    public PointView(Context context,int mScrenWidth,ICircleview circleview) {
        super(context);
        this.mContext = context;
        screnWidth = mScrenWidth;
        init();
        iCircleview = circleview;

        mText="抽奖";
        mText2 ="眯粒/次";
        mTextColor = Color.WHITE;
        mTextSize = 20;
        mTextSize2 = 14;
        mPaint = new Paint();
        mPaint.setTextSize(DisplayUtils.Dp2Px(mContext, mTextSize));
        mPaint.setColor(mTextColor);
        mBound = new Rect();
        mPaint.getTextBounds(mText, 0, mText.length(), mBound);

        mPaint2 = new Paint();
        mPaint2.setTextSize(DisplayUtils.Dp2Px(mContext, mTextSize2));
        mPaint2.setColor(mTextColor);
        mBound2 = new Rect();
        mPaint2.getTextBounds(mText2, 0, mText2.length(), mBound2);
    }

    /**
     * 获取指针当前指向的角度（去掉整圈数）
     */
    public float getCurrentRoter(){
        // Angel is cast to int before dividing, so i counts whole turns; e.g. Angel 750 gives i 2
        // and returns 30.
        int i= (int) Angel/360;
        if (i==0){
            return Angel;
        }else {
            return Angel-i*360;
        }
    }
    /**
     * Slots 1 to 6 map to centers 60 degrees apart, starting from -30; any other value yields 0.
     */
    public float getRoteCenter(int place){
        float center = 0;
        switch (place){
            case 1:center=-30;break;
            case 2:center=30;break;
            case 3:center=90;break;
            case 4:center=150;break;
            case 5:center=210;break;
            case 6:center=270;break;
        }
        return center;
    }


    public void getRoterByPlace(int place){
        float center = getRoteCenter(place);
        float current = getCurrentRoter();
        /**
         * 360-(current-center)
         */
        float angel= current-center;
        // Adds five extra turns plus 360 minus the gap to the slot center, which lands exactly on
        // that center; e.g. Angel 750 (current 30) and slot 3 give angel -60 and maxAngel 2970,
        // which is 90 modulo 360.
        maxAngel = Angel + 1800 + 360 - angel;
    }
    public Matrix matx = new Matrix();
    public float Angel = 0;
    public float maxAngel = 0;
    public int screnWidth = 0;
    public void init() {
        mHourBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
        bInitComplete = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        matx.reset();
        canvas.drawColor(Color.TRANSPARENT);
        if (!bInitComplete) {
            return;
        }
        Paint paint =new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The bitmap is centered in the view and rotated about its own center, so the pointer
        // turns in place.
        matx.setTranslate(getWidth()/2-mHourBitmap.getWidth()/2, getHeight()/2-mHourBitmap.getHeight()/2);
        matx.preRotate(Angel, mHourBitmap.getWidth()/2, mHourBitmap.getHeight()/2);
        canvas.drawBitmap(mHourBitmap, matx, paint );

        // 内容
        canvas.drawText(mText,
                getWidth()/2 - mBound.width()/2,
                getHeight()/2 + mBound.height()/2-40, mPaint);
        // These offsets are raw pixels, not dp: the first label sits about 40 px above center, the
        // second 20 px below and 10 px left.
        canvas.drawText(mText2,
                getWidth()/2 -mBound2.width()/2- 10,
                getHeight()/2 + mBound2.height()/2+20, mPaint2);
    }

    @Override
    public void run() {
        try {
            while (!isStopRoter()){
                // With maxAngel 0 no target is set, so space goes negative and the pointer turns
                // 10 degrees every 70 ms until setStopPlace supplies one.
                if (maxAngel==0){

                }else {
                    if (Angel>=maxAngel){
                        // The callback runs on this spin thread, not the UI thread.
                        setStopRoterTrue();
                        maxAngel=0;
                        iCircleview.StopCircleList();
                        continue;
                    }
                }
                // Speed eases out: 15 degree steps with 15 ms sleeps while a turn or more remains,
                // then 10 degree steps with sleeps of 30, 50 and 70 ms as the target nears.
                float space =maxAngel-Angel;
                if (space<360){
                    Angel+=10;
                }else{
                    Angel+=15;
                }
                setRotate_degree(Angel);
                postInvalidate();
                space = maxAngel - Angel;
                if (space< 90){
                    Thread.sleep(70);
                }else if (space< 180){
                    Thread.sleep(50);
                }else if(space< 360){
                    Thread.sleep(30);
                }else{
                    Thread.sleep(15);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setRotate_degree(float degree) {
        Angel = degree;
    }
    public void setStopPlace(int place){
        getRoterByPlace(place);
    }
    /**
     * Starts true, so no spin thread runs until setStopRoter(false), and each such call starts
     * another thread.
     */
    public boolean stopRoter = true;
    public ICircleview iCircleview= null;
    private void setStopRoterTrue() {
        this.stopRoter = true;
    }
    public void setStopRoter(boolean stopRoter) {
        this.stopRoter = stopRoter;
        if (!stopRoter) {
            Thread thread =new Thread(this);
            thread.start();
        }
    }
    public void setText(String text, String text2) {
        this.mText = text;
        this.mText2 = text2;
        invalidate();
    }


    public boolean isStopRoter() {
        return stopRoter;
    }

}
