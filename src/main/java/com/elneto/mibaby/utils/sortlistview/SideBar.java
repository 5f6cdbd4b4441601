/*
 * Draws LETTERS in equal bands down the view's height and maps each touch's y to a band index.
 * choose holds the band under the finger, so each letter is reported once per change; -1 means
 * none. setTextView and setOnTouchingLetterChangedListener are both optional, and each is checked
 * for null before use.
 */
package com.elneto.mibaby.utils.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母条 A-Z 和 #：手指按到或滑到一个字母时回调它，并在浮动的 TextView 里显示；抬起时隐藏。
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    public TextView mTextDialog;
    /**
     * -1 means no letter is picked; it is set back to -1 when the finger lifts, so touching the
     * same letter again reports it again.
     */
    public int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal band; a 540-pixel view gives 20 pixels per letter.
        float cell = getHeight() / (float) LETTERS.length;
        // Text takes 80% of the band but no more than 12sp, so only a short bar shrinks the
        // letters.
        paint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3FB7C7") : Color.parseColor("#666666"));
            // The letter is centred across the width by its measured text width.
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // The baseline sits 80% of the way down the band.
            canvas.drawText(LETTERS[i], x, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For example y = 50 on a 540-pixel view gives 50 / 540 * 27 = 2.5, cut to 2, which is
        // "C".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A lift or a cancel clears the pick and hides the floating letter.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundColor(Color.parseColor("#22000000"));
            // Moving inside the same band reports nothing new; bands past the bottom are ignored,
            // and the last letter stays picked.
            if (index != choose && index >= 0 && index < LETTERS.length) {
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(LETTERS[index]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = index;
            }
        }
        invalidate();
        // Returning true takes the whole gesture, so move and up events keep arriving here and the
        // normal View touch handling is never called.
        return true;
    }
}
