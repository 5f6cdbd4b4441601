/*
 * A GridView that measures to its full content height and sends touches that land between or
 * outside cells to an optional listener. Touches on a cell go through normal GridView handling. So
 * do all touches when there is no listener or the view is disabled.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 展开全部行的GridView。点在格子之外的空白处时交给 OnTouchInvalidPositionListener：
 * 它返回 false 时触摸不被消费，由外层（列表行）处理点击。
 */
public class GridViewEx extends GridView {
    /**
     * When null, onTouchEvent behaves exactly like GridView.
     */
    public OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public interface OnTouchInvalidPositionListener {
        /**
         * Receives the masked action, such as ACTION_DOWN, not the event itself. Whatever it
         * returns becomes the onTouchEvent result.
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    public GridViewEx(Context context) {
        super(context);
    }

    public GridViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each event of a gesture is tested on its own. A finger that starts in a gap and moves
        // onto a cell switches to GridView handling partway through the gesture.
        if (mTouchInvalidPosListener != null && isEnabled()
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked());
        }
        return super.onTouchEvent(ev);
    }
}
