/*
 * Checks SideBar's touch handling: the letter comes from the touch's y over the bar's height, and
 * the listener hears a letter only when it changes. The dialog view shows the current letter while
 * the bar is touched, and lifting the finger hides it.
 */
package com.elneto.mibaby.utils.sortlistview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SideBarTest extends AppTestCase {

    @Test
    public void touchPicksTheLetterUnderTheFingerOnce() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        // 270 px over 27 letters gives 10 px each, so y 25 is index 2 (C) and y 265 is index 26,
        // the last entry (#).
        bar.layout(0, 0, 30, 270); // 27 letters, 10 px each
        TextView dialog = new TextView(RuntimeEnvironment.getApplication());
        bar.setTextView(dialog);
        final List<String> letters = new ArrayList<String>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });
        touch(bar, MotionEvent.ACTION_DOWN, 25);  // C
        // Same letter again, so no second callback.
        touch(bar, MotionEvent.ACTION_MOVE, 28);  // still C
        touch(bar, MotionEvent.ACTION_MOVE, 265); // #
        assertEquals("#", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // y 300 would be index 30, past the 27 letters, so it is ignored.
        touch(bar, MotionEvent.ACTION_MOVE, 300); // below the bar: nothing
        touch(bar, MotionEvent.ACTION_UP, 300);
        assertEquals(Arrays.asList("C", "#"), letters);
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    private static void touch(View v, int action, float y) {
        // A single event at x 10 and the given y; it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
