/*
 * Covers the screen that collects a real name for every child of the logged-in parent. Saving
 * while any name is empty only shows a toast. Saving with the names filled posts all of them in
 * one JSON array in the data field, and afterwards the app's child record carries the name. The
 * second test focuses the field without any touch, checking that typed text still reaches the
 * request.
 */
package com.elneto.mibaby.childinfo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.PerfectChildActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;

/** Filling in the children's missing real names in one batch (PerfectChildActivity, as the growth tab opens it). */
public class PerfectChildTest extends AppTestCase {

    @Test
    public void realNamesAreSentTogetherAndNoneMayStayEmpty() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        PerfectChildActivity screen = Robolectric.buildActivity(PerfectChildActivity.class).setup().get();
        // The PARENT login has a single child, so the list has exactly one row.
        assertEquals(1, screen.lvChild.getAdapter().getCount());
        // No name has been typed yet, so save is refused with a toast and nothing is posted.
        screen.findViewById(R.id.perfect_childinfo_save).performClick();
        assertEquals("请添加真实姓名", ShadowToast.getTextOfLatestToast());

        EditText name = screen.lvChild.getChildAt(0).findViewById(R.id.etName);
        long t = SystemClock.uptimeMillis();
        // A synthetic ACTION_UP at (1,1), with both the down time and the event time set to t,
        // stands in for tapping the field before it is focused and typed into.
        name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        name.requestFocus();
        name.setText("王小明");
        answer("https://api.kidapp.example/child/batchUpdateRealName", "{\"code\":\"10027\",\"message\":\"保存成功\",\"entity\":null}");
        screen.findViewById(R.id.perfect_childinfo_save).performClick();
        waitFor(screen::isFinishing);
        // The data field holds one object per child, keyed by child_id and real_name, in list
        // order.
        assertEquals("[{\"child_id\":\"k1\",\"real_name\":\"王小明\"}]", ApiStandIn.fieldsOf("child/batchUpdateRealName").get("data"));
        assertEquals("王小明", app.getChildren().get(0).getRealName());
    }

    @Test
    public void aNameTypedInAFieldFocusedWithoutATouchIsSent() throws Exception {
        loginAs(PARENT);
        PerfectChildActivity screen = Robolectric.buildActivity(PerfectChildActivity.class).setup().get();
        EditText name = screen.lvChild.getChildAt(0).findViewById(R.id.etName);
        // Without a touch event, this case depends on the screen reading the text on save rather
        // than only after a tap.
        name.requestFocus(); // as the keyboard's next key moves it, no touch on the field
        name.setText("王小明");
        answer("https://api.kidapp.example/child/batchUpdateRealName", "{\"code\":\"10027\",\"message\":\"保存成功\",\"entity\":null}");
        screen.findViewById(R.id.perfect_childinfo_save).performClick();
        waitFor(screen::isFinishing);
        assertEquals("[{\"child_id\":\"k1\",\"real_name\":\"王小明\"}]", ApiStandIn.fieldsOf("child/batchUpdateRealName").get("data"));
    }
}
