/*
 * A month calendar built from plain TextViews: a row of weekday headers and 42 reusable cells.
 * showCalendar fills each cell with a day number and tags it with its yyyyMMdd date, then calls
 * refresh. refresh looks up backgrounds and status marks by those tags. Because backgrounds and
 * marks are keyed by date rather than by cell, they follow their dates when the month changes. The
 * constructor calls setToday, so every cell has a tag before any refresh or click.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneto.mibaby.R;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：一行星期（周日在前）和 6x7 的日期格，格里也显示上月末和下月初的日子。
 * 日期一律是 yyyyMMdd 字符串。点一个日期格回调 OnCalendarClickListener(行, 列, 日期)；
 * lastMonth/nextMonth 翻月并回调 OnCalendarDateChangedListener，showCalendar 和 setToday 只翻不回调。
 * addMarks 收 {日期: 考勤状态}，1 刷卡、2 代签、3 未刷卡，在日期下画对应颜色的点。
 */
public class KCalendar extends LinearLayout implements View.OnClickListener {
    public static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    public static final int ROWS = 6;

    /**
     * Normalized by showCalendar; the month is 1-12.
     */
    public int calendarYear;
    public int calendarMonth;
    /**
     * Row-major grid of day cells; each cell's tag is its yyyyMMdd string.
     */
    public final TextView[][] cells = new TextView[ROWS][7];
    /**
     * Date to status. Values other than 1-3 are kept, but markOf draws no dot for them.
     */
    public final Map<String, Integer> marks = new HashMap<String, Integer>();
    /**
     * Date to a drawable resource id, not a colour value. It persists across month changes until
     * cleared.
     */
    public final Map<String, Integer> dayBgColors = new HashMap<String, Integer>();
    public OnCalendarClickListener onCalendarClickListener;
    public OnCalendarDateChangedListener onCalendarDateChangedListener;

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    public KCalendar(Context context) {
        this(context, null);
    }

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The cells are 40dp tall. The week header gets cellHeight/2 + cellHeight/4 (three
        // quarters). At density 2 that is 80px cells and a 60px header.
        int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout week = new LinearLayout(context);
        for (String w : WEEK) {
            week.addView(cell(context, w), new LayoutParams(0, cellHeight / 2 + cellHeight / 4, 1));
        }
        addView(week);
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                cells[r][c] = cell(context, "");
                cells[r][c].setOnClickListener(this);
                row.addView(cells[r][c], new LayoutParams(0, cellHeight, 1));
            }
            addView(row);
        }
        setToday();
    }

    private static TextView cell(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return tv;
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public int getCalendarMonth() {
        return calendarMonth;
    }

    /** 显示 year 年 month 月（1-12）。 */
    public void showCalendar(int year, int month) {
        Calendar c = Calendar.getInstance();
        // Clears every field so no hour or minute from the current time leaks into the date
        // arithmetic.
        c.clear();
        // Calendar is lenient, so month values of 0 or 13 roll over. lastMonth from January passes
        // month 0, which becomes December of the previous year.
        c.set(year, month - 1, 1);
        // The year and month are read back after normalization, so the stored values are always a
        // real month.
        calendarYear = c.get(Calendar.YEAR);
        calendarMonth = c.get(Calendar.MONTH) + 1;
        // DAY_OF_WEEK is 1 for Sunday, so this steps back to the Sunday on or before the 1st. If
        // the 1st is a Wednesday (4), the shift is -3. If the 1st is a Sunday, nothing shifts and
        // the first row has no days from the previous month. 42 cells always cover the month,
        // because at most 6 leading days plus 31 days is 37.
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
        // Today is computed once per fill and compared as a formatted string.
        String today = format(Calendar.getInstance());
        for (int r = 0; r < ROWS; r++) {
            for (int col = 0; col < 7; col++) {
                TextView tv = cells[r][col];
                String date = format(c);
                tv.setTag(date);
                tv.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                // Comparing the month alone is enough, because the 42 days span only the previous,
                // current and next months.
                boolean inMonth = c.get(Calendar.MONTH) + 1 == calendarMonth;
                // Today's accent colour wins even when today falls in a leading or trailing cell
                // of another month.
                tv.setTextColor(date.equals(today) ? getResources().getColor(R.color.colorAccent)
                        : inMonth ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Reapplies backgrounds and marks for the new set of dates.
        refresh();
    }

    public void setToday() {
        Calendar c = Calendar.getInstance();
        showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    public void lastMonth() {
        showCalendar(calendarYear, calendarMonth - 1);
        // Fires after showCalendar, so the listener reads the already updated year and month.
        dateChanged();
    }

    public void nextMonth() {
        showCalendar(calendarYear, calendarMonth + 1);
        dateChanged();
    }

    private void dateChanged() {
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    /** 给 date（yyyyMMdd）的格子设背景，翻月回来仍在。 */
    public void setCalendarDayBgColor(String date, int resId) {
        // Replaces any earlier resource for the same date. Nothing is drawn unless the date is
        // currently on screen.
        dayBgColors.put(date, resId);
        refresh();
    }

    public void removeAllBgColor() {
        dayBgColors.clear();
        refresh();
    }

    /** dayStatus: {"yyyyMMdd": 状态}，状态不是数字的日子不画点。 */
    public void addMarks(JSONObject dayStatus) {
        // Merges into the existing marks. Dates that are not in the JSON keep their previous
        // status.
        Iterator<String> keys = dayStatus.keys();
        while (keys.hasNext()) {
            String date = keys.next();
            // optInt yields 0 for a missing or non-numeric value. That falls into the removal
            // branch and clears any earlier mark for the date.
            int status = dayStatus.optInt(date, 0);
            if (status > 0) {
                marks.put(date, status);
            } else {
                marks.remove(date);
            }
        }
        refresh();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        onCalendarClickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        onCalendarDateChangedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a click listener, cell clicks do nothing.
        if (onCalendarClickListener == null) {
            return;
        }
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < 7; c++) {
                // The cell is found by identity. The reported row and column are its grid
                // position, and the date may belong to the previous or next month.
                if (cells[r][c] == v) {
                    onCalendarClickListener.onCalendarClick(r, c, (String) v.getTag());
                    return;
                }
            }
        }
    }

    private void refresh() {
        for (TextView[] row : cells) {
            for (TextView tv : row) {
                String date = (String) tv.getTag();
                Integer bg = dayBgColors.get(date);
                if (bg != null) {
                    tv.setBackgroundResource(bg);
                } else {
                    // Cells are reused across months, so a cell without an entry must have an
                    // earlier background removed explicitly.
                    tv.setBackgroundDrawable(null);
                }
                // A resource id of 0 means no bottom drawable, which also clears a dot left from a
                // previous date.
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, markOf(marks.get(date)));
            }
        }
    }

    private static int markOf(Integer status) {
        if (status == null) {
            return 0;
        }
        switch (status) {
            case 1:
                return R.drawable.calendar_mark_card;
            case 2:
                return R.drawable.calendar_mark_teacher;
            case 3:
                return R.drawable.calendar_mark_absent;
            default:
                return 0;
        }
    }

    /**
     * Locale.US keeps ASCII digits. Fields are zero-padded, so 5 March 2024 gives "20240305". This
     * matches the keys used by marks and dayBgColors.
     */
    public static String format(Calendar c) {
        return String.format(Locale.US, "%04d%02d%02d", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }
}
