/*
 * Names the weekday of a date in Chinese, using the device's time zone.
 */
package com.elneto.mibaby.utils;

import java.util.Calendar;
import java.util.Date;

public class GetWeek {
    public static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** date 那天星期几，如 "星期三"。 */
    public static String getWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEK: a
        // Wednesday gives 4, index 3, "星期三".
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
