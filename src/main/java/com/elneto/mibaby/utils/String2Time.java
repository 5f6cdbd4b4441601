/*
 * Formats the current moment, a Date or a millisecond stamp into fixed Chinese-locale patterns,
 * and reads a few written dates back. Each call builds its own SimpleDateFormat in the device's
 * time zone, so the class holds no formatter between calls. The weekday helpers index WEEK by
 * Calendar.DAY_OF_WEEK minus one.
 */
package com.elneto.mibaby.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期和时间的文字格式。日期键一律 yyyyMMdd（日历、考勤按日分组都用它），时间戳是毫秒。
 */
public class String2Time {
    /**
     * Sunday comes first so that DAY_OF_WEEK, which runs 1 to 7 from Sunday, maps to index 0 to 6.
     */
    public static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 今天，yyyyMMdd。 */
    public static String getDate() {
        return getDate(new Date());
    }

    /** date 那天，yyyyMMdd。 */
    public static String getDate(Date date) {
        return format("yyyyMMdd", date);
    }

    /** 今天，如 "2024年03月05日"。 */
    public static String getCurrentTime() {
        return format("yyyy年MM月dd日", new Date());
    }

    /** 今天，如 "2024-3-5"（与日期选择框写法相同）。 */
    public static String getCurrentTime2() {
        return format("yyyy-M-d", new Date());
    }

    /** 现在的时刻，如 "08:30:00"。 */
    public static String long2StringTime() {
        return format("HH:mm:ss", new Date());
    }

    /** 今天的月日，如 "3月 5日"。 */
    public static String dayMonth() {
        return dayMonth(new Date());
    }

    /** date 的月日，如 "3月 5日"。 */
    public static String dayMonth(Date date) {
        return format("M月 d日", date);
    }

    /** 时间戳的月日，如 "3月5日"。 */
    public static String monthDay(long time) {
        return format("M月d日", new Date(time));
    }

    /** 今天星期几，如 "周二"。 */
    public static String Weekday() {
        return Weekday(System.currentTimeMillis());
    }

    /** 时间戳那天星期几。 */
    public static String Weekday(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // For example a Tuesday has DAY_OF_WEEK 3, which gives WEEK[2], "周二".
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** year 年 month 月（1-12）day 日星期几。 */
    public static String weekDay(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time of day, so only the date set below decides the weekday.
        c.clear();
        // Calendar months start at 0, so weekDay(2024, 3, 5) sets month 2, March; the calendar is
        // lenient, so day 32 rolls into the next month.
        c.set(year, month - 1, day);
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 今天是几号。 */
    public static int dayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** 今天星期几，1 是周日（同 Calendar.DAY_OF_WEEK）。 */
    public static int dayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /** 时间戳的时分，如 "08:05"（考勤记录的刷卡时间）。 */
    public static String longToString(long time) {
        return format("HH:mm", new Date(time));
    }

    /** 时间戳的时分，如 "08:05"（考勤通知正文）。 */
    public static String long2String(long time) {
        return format("HH:mm", new Date(time));
    }

    /** 时间戳的日期和时分，如 "2024-03-05 08:05"（考勤通知的时间）。 */
    public static String long2String1(long time) {
        return format("yyyy-MM-dd HH:mm", new Date(time));
    }

    /** "yyyy-MM-dd HH:mm:ss"（或只有日期）的文字转成 Date，读不出时为 null。 */
    public static Date String2Date(String text) {
        if (text == null) {
            return null;
        }
        // The longest form comes first because parse reads from the start and ignores text left
        // over, so "yyyy-MM-dd" alone would accept a full time and drop its hours.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                // The first form that parses the trimmed text wins.
                return new SimpleDateFormat(p, Locale.CHINA).parse(text.trim());
            } catch (ParseException e) {
                // 试下一种写法
            }
        }
        return null;
    }

    /** yyyyMMdd 写成 "yyyy年MM月dd日"，不是这种写法时原样返回。 */
    public static String String2String(String date) {
        // Only exactly eight digits are rewritten: "20240305" becomes "2024年03月05日", while
        // "2024-03-05" comes back as it is.
        if (date != null && date.matches("\\d{8}")) {
            return date.substring(0, 4) + "年" + date.substring(4, 6) + "月" + date.substring(6) + "日";
        }
        return date;
    }
}
