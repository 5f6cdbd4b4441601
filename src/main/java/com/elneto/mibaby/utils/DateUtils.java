/*
 * Picks one of four SimpleDateFormat patterns by comparing the date's day with today and
 * yesterday, then formats it in the Chinese locale.
 */
package com.elneto.mibaby.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间轴上的时间：第一段（空格前）是分组用的日子。
 */
public class DateUtils {

    /**
     * 今天的写成 "上午 09:30"、"下午 03:20"，昨天的 "昨天 18:00"，今年的 "3月5日 18:00"，
     * 更早的 "2023年3月5日 18:00"。
     */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String pattern;
        // Days are compared by year and day of year, so a time late last night and one early today
        // count as different days even minutes apart.
        if (sameDay(c, now)) {
            // Only today's times use the 12-hour hh, with a Chinese morning or afternoon word in
            // front: 15:20 has AM_PM set to PM and gives "下午 03:20". Chinese characters aren't
            // pattern letters, so SimpleDateFormat copies them unchanged.
            pattern = (c.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午") + " hh:mm";
        } else {
            Calendar yesterday = (Calendar) now.clone();
            // add rolls over months and years: on the first day of a year, yesterday becomes the
            // last day of the year before, and sameDay's year check still matches it.
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            if (sameDay(c, yesterday)) {
                pattern = "昨天 HH:mm";
            } else if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                pattern = "M月d日 HH:mm";
            } else {
                pattern = "yyyy年M月d日 HH:mm";
            }
        }
        // Locale.CHINA is fixed so the output doesn't follow the device's language.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
