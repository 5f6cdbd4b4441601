/*
 * Drives MiChildList through Robolectric with canned answers for the children request. It checks
 * the rows built by the screen's adapter, and that tapping a row makes that child the app's
 * current one, starts Main and finishes the screen. It also checks that a birthday yields an age
 * text, and that a pull-down refresh answered with no children finishes the screen toward Main.
 * Each test logs in and registers its answer before building the activity.
 */
package com.elneto.mibaby.childinfo;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.MiChildList;
import com.elneto.mibaby.common.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My children (MiChildList, as the "me" tab opens it): the list, switching child, refreshing to none. */
public class ChildListTest extends AppTestCase {

    static final String CHILDREN = "https://l.kinder.example/child/get";
    /**
     * Two children, both with is_creator 1: k1 has a school_name and status 2, while k2 has status
     * 0 and no school; the row checks in the first test rest on k2's fields.
     */
    static final String TWO = "{\"code\":\"12000\",\"message\":\"\",\"entity\":["
            + "{\"child_id\":\"k1\",\"name\":\"小明\",\"gender\":\"1\",\"status\":\"2\",\"school_name\":\"阳光幼儿园\",\"is_creator\":\"1\"},"
            + "{\"child_id\":\"k2\",\"name\":\"小红\",\"gender\":\"2\",\"status\":\"0\",\"is_creator\":\"1\"}]}";

    @Test
    public void listShowsTheChildrenAndATapMakesOneCurrent() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        answer(CHILDREN, TWO);
        // The extra mirrors how the me tab opens the screen; the other tests build it with no
        // extras.
        MiChildList screen = Robolectric.buildActivity(MiChildList.class,
                new Intent().putExtra("MeActivity", "MeActivity")).setup().get();
        waitFor(() -> screen.childlist.size() == 2);
        ListView list = screen.lv.getRefreshableView();
        // Adapter item 1 is k2, the second entry of TWO, so its row is expected to show the
        // not-joined text and a visible invite button.
        View row = screen.adapter.getView(1, null, list);
        assertEquals("小红", ((TextView) row.findViewById(R.id.textview_listview_name)).getText().toString());
        assertEquals("未加入幼儿园", ((TextView) row.findViewById(R.id.childlist_join)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_invite_button).getVisibility());

        // ListView position 2 maps to adapter item 1, so the tap picks k2. The click should then
        // start Main with a click extra and finish this screen.
        list.performItemClick(null, 2, 0); // the pull-down header is row 0
        assertEquals("k2", app.getCurrentChild().getId());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        assertEquals("click", started.getStringExtra("click"));
        assertTrue(screen.isFinishing());
    }

    /** A birthday comes as "yyyyMMdd", the form the create-child screen stores: the row shows the child's age. */
    @Test
    public void rowShowsTheAgeOfADayBirthday() throws Exception {
        loginAs(PARENT);
        Calendar born = Calendar.getInstance();
        // The birthday is set 38 months back from today, so the expected age is 38 / 12 = 3 years
        // with 38 % 12 = 2 months left over, the text asserted at the end.
        born.add(Calendar.MONTH, -38);
        // Only one child is returned, so row 0 is the one that carries the birthday.
        answer(CHILDREN, "{\"code\":\"12000\",\"message\":\"\",\"entity\":[{\"child_id\":\"k2\",\"name\":\"小红\",\"gender\":\"2\",\"birthday\":\""
                + new SimpleDateFormat("yyyyMMdd").format(born.getTime()) + "\",\"status\":\"2\",\"is_creator\":\"1\"}]}");
        MiChildList screen = Robolectric.buildActivity(MiChildList.class).setup().get();
        // Row 0 is read only after it holds k2.
        waitFor(() -> "k2".equals(screen.childlist.get(0).getId()));
        View row = screen.adapter.getView(0, null, screen.lv.getRefreshableView());
        assertEquals("3岁2个月", ((TextView) row.findViewById(R.id.childlist_age)).getText().toString());
    }

    @Test
    public void pullingDownToAListWithNoChildReturnsToMain() throws Exception {
        loginAs(PARENT);
        answer(CHILDREN, TWO);
        MiChildList screen = Robolectric.buildActivity(MiChildList.class).setup().get();
        waitFor(() -> screen.childlist.size() == 2);
        // This answer is registered only after the first load has shown two children, so it serves
        // the refresh triggered below.
        answer(CHILDREN, "{\"code\":\"12000\",\"message\":\"\",\"entity\":[]}");
        // All three events share one down time, as one gesture does. x stays at 50 while y goes
        // from 10 to 400: a 390-pixel drag downward that the refreshable list is expected to take
        // as a pull.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            screen.lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        // With no children left, the screen is expected to finish itself and start Main.
        waitFor(screen::isFinishing);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
