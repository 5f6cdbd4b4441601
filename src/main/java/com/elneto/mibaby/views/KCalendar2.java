/*
 * Extends KCalendar so a whole seven-day run can be highlighted, or a single day. The chosen dates
 * are written into a list the caller passes in. Both operations clear all existing backgrounds
 * first, so only the new selection stays highlighted.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 发布食谱、课程表用的月历：在 KCalendar 上加选整周（周一到周日）。
 */
public class KCalendar2 extends KCalendar {

    public KCalendar2(Context context) {
        super(context);
    }

    public KCalendar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 选中从 weekBeginMonth 月 weekBeginDay 日（周一）起的 7 天，日期放进 selectDate。
     * 周一在上一年十二月时（m 为 1），年份减一；weekBeginDay 超过该月天数 monthMax 时顺延到下月。
     */
    public void setAllWeek(ArrayList<String> selectDate, int m, int d, int y, int weekBeginDay, int monthMax,
                           int weekBeginMonth) {
        // The week's start month can only be greater than the current month when the week begins
        // in the previous year. For example, m=1, weekBeginMonth=12, y=2025 gives 2024.
        int year = weekBeginMonth > m ? y - 1 : y;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, weekBeginMonth - 1, 1);
        // Starting from the 1st and adding days lets Calendar roll over. December 29 plus the six
        // loop steps reaches January 4 of the next year.
        c.add(Calendar.DAY_OF_MONTH, weekBeginDay - 1);
        // Both the old highlights and the caller's list are cleared, so the list always holds
        // exactly the seven new dates.
        dayBgColors.clear();
        selectDate.clear();
        for (int i = 0; i < 7; i++) {
            String date = format(c);
            selectDate.add(date);
            dayBgColors.put(date, R.drawable.cook_calendar_choose);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Redraws the month already on screen, which makes refresh apply the new backgrounds. The
        // displayed month does not jump to the selected week.
        showCalendar(calendarYear, calendarMonth);
    }

    /** 取消整周，只选 y 年 m 月 d 日；这天是今天时显示 tvToday。 */
    public void cancelAllWeek(ArrayList<String> selectDate, int y, int m, int d, TextView tvToday) {
        selectDate.clear();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        String date = format(c);
        // Cleared before adding the single day, so setCalendarDayBgColor's refresh shows only this
        // one highlight.
        dayBgColors.clear();
        setCalendarDayBgColor(date, R.drawable.cook_calendar_choose);
        tvToday.setVisibility(date.equals(format(Calendar.getInstance())) ? View.VISIBLE : View.GONE);
    }
}
