/*
 * Checks the month calendars. KCalendar lays a month out as a 6 by 7 grid starting on Sunday, tags
 * each cell with its yyyyMMdd key, and reports clicks and month changes. It keeps marks and a
 * chosen background by date, so they return when that month is shown again. KCalendar2's week
 * selection fills a Monday-to-Sunday list that may cross month and year ends.
 */
package com.elneto.mibaby.views;

import android.widget.TextView;

import com.elneto.mibaby.R;

import org.json.JSONObject;
import com.elneto.mibaby.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class KCalendarTest extends AppTestCase {

    /**
     * Finds a cell by its yyyyMMdd tag; the result is null when that date is not in the shown
     * grid.
     */
    private static TextView cell(KCalendar calendar, String date) {
        return (TextView) calendar.findViewWithTag(date);
    }

    @Test
    public void monthGridStartsOnSundayAndClicksGiveTheDate() {
        KCalendar calendar = new KCalendar(RuntimeEnvironment.getApplication());
        calendar.showCalendar(2024, 3);
        // 2024-03-01 is a Friday: the first row starts on Sunday 02-25, the last cell is 04-06
        assertEquals("20240225", calendar.cells[0][0].getTag());
        // The 1st sits in column 5 of row 0, so five days of the previous month come before it.
        assertEquals("20240301", calendar.cells[0][5].getTag());
        // 6 rows of 7 make 42 cells, so after 5 leading days and 31 days of the month, 6 days of
        // the next month fill the end.
        assertEquals("20240406", calendar.cells[5][6].getTag());
        final List<String> clicks = new ArrayList<String>();
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                clicks.add(row + "," + col + "," + dateFormat);
            }
        });
        cell(calendar, "20240315").performClick();
        // The 15th is cell 5 + 14 = 19, which is row 19 / 7 = 2 and column 19 % 7 = 5.
        assertEquals(Arrays.asList("2,5,20240315"), clicks);
    }

    @Test
    public void monthChangesWrapTheYearAndReportTheNewMonth() {
        KCalendar calendar = new KCalendar(RuntimeEnvironment.getApplication());
        calendar.showCalendar(2024, 1);
        final List<String> changes = new ArrayList<String>();
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                changes.add(year + "-" + month);
            }
        });
        calendar.lastMonth();
        calendar.nextMonth();
        calendar.nextMonth();
        // Going back from January wraps to December of the year before, and every change is
        // reported with a 1-based month.
        assertEquals(Arrays.asList("2023-12", "2024-1", "2024-2"), changes);
        assertEquals(2024, calendar.getCalendarYear());
        assertEquals(2, calendar.getCalendarMonth());
    }

    @Test
    public void marksAndSelectionFollowTheirDaysAcrossMonths() throws Exception {
        KCalendar calendar = new KCalendar(RuntimeEnvironment.getApplication());
        calendar.showCalendar(2024, 3);
        // Mark values pick the bottom compound drawable: 1 and 3 give two different marks and 0
        // gives none.
        calendar.addMarks(new JSONObject("{\"20240304\":1,\"20240305\":3,\"20240306\":0}"));
        calendar.setCalendarDayBgColor("20240305", R.drawable.cook_calendar_choose);
        assertEquals(R.drawable.calendar_mark_card, markOf(cell(calendar, "20240304")));
        assertEquals(R.drawable.calendar_mark_absent, markOf(cell(calendar, "20240305")));
        assertNull(cell(calendar, "20240306").getCompoundDrawables()[3]);
        assertNotNull(cell(calendar, "20240305").getBackground());
        calendar.nextMonth();
        // Once the grid moves on, the old date has no cell.
        assertNull(cell(calendar, "20240305"));
        calendar.lastMonth();
        // Coming back redraws the mark and the chosen background from their stored date keys.
        assertEquals(R.drawable.calendar_mark_card, markOf(cell(calendar, "20240304")));
        assertNotNull(cell(calendar, "20240305").getBackground());
        calendar.removeAllBgColor();
        assertNull(cell(calendar, "20240305").getBackground());
    }

    /**
     * Reads which drawable resource the bottom compound drawable was created from.
     */
    private static int markOf(TextView tv) {
        return shadowOf(tv.getCompoundDrawables()[3]).getCreatedFromResId();
    }

    @Test
    public void wholeWeekRunsMondayToSundayAcrossTheMonthEnd() {
        KCalendar2 calendar = new KCalendar2(RuntimeEnvironment.getApplication());
        calendar.showCalendar(2024, 3);
        ArrayList<String> selected = new ArrayList<String>();
        // Saturday 2024-03-30: its week starts Monday 03-25 and ends Sunday 03-31
        calendar.setAllWeek(selected, 3, 30, 2024, 25, 31, 3);
        // The filled list holds the seven days in order, from the first to the last day of that
        // week.
        assertEquals(Arrays.asList("20240325", "20240326", "20240327", "20240328", "20240329", "20240330",
                "20240331"), selected);
        // Wednesday 2025-01-01: its week began on Monday 12-30 of the year before
        calendar.setAllWeek(selected, 1, 1, 2025, 30, 31, 12);
        // Across the year end, the first entry keeps the earlier year, and the last is five days
        // into the new one.
        assertEquals("20241230", selected.get(0));
        assertEquals("20250105", selected.get(6));
        TextView today = new TextView(RuntimeEnvironment.getApplication());
        // cancelAllWeek empties the list and clears the week's backgrounds, except for the day
        // passed in, which keeps one.
        calendar.cancelAllWeek(selected, 2024, 3, 30, today);
        assertEquals(0, selected.size());
        assertNotNull(cell(calendar, "20240330").getBackground());
        assertNull(cell(calendar, "20240331").getBackground());
    }
}
