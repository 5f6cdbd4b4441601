/*
 * Checks the app's date helpers. String2Time gives fixed formats and parsers. DateUtils labels
 * timeline times with the time of day, then yesterday, then a full date as they grow older.
 * StringUtils reads server times and writes how-long-ago text. Dates come from at() in the default
 * time zone, so the expectations hold whatever zone the test runs in.
 */
package com.elneto.mibaby.utils;

import com.elneto.mibaby.AppTestCase;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** String2Time and DateUtils: the date keys, the shown texts and the timeline's day groups. */
public class DateFormatTest extends AppTestCase {

    /**
     * Month is 1-based here and shifted to Calendar's 0-based month, so at(y, 3, ...) is the third
     * month.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds; the current time's would otherwise break
        // equality with parsed strings.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void string2TimeFormats() {
        Date d = at(2024, 3, 5, 8, 7);
        assertEquals("20240305", String2Time.getDate(d));
        assertEquals("3月 5日", String2Time.dayMonth(d));
        assertEquals("周二", String2Time.weekDay(2024, 3, 5));
        assertEquals("周日", String2Time.Weekday(at(2024, 3, 3, 0, 0).getTime()));
        assertEquals("08:07", String2Time.longToString(d.getTime()));
        assertEquals("2024-03-05 08:07", String2Time.long2String1(d.getTime()));
        assertEquals("2024年03月05日", String2Time.String2String("20240305"));
        assertEquals(d, String2Time.String2Date("2024-03-05 08:07:00"));
        assertEquals(at(2024, 3, 5, 0, 0), String2Time.String2Date("2024-03-05"));
        // Text that is not a date gives null rather than an exception.
        assertNull(String2Time.String2Date("昨天"));
    }

    @Test
    public void timestampsGroupByDay() {
        // Uses today's date, because getTimestampString labels times relative to the current day.
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
        // Today's times get a morning or afternoon word and a 12-hour clock: 15:20 shows as 03:20.
        assertEquals("上午 09:30", DateUtils.getTimestampString(at(y, m, d, 9, 30)));
        assertEquals("下午 03:20", DateUtils.getTimestampString(at(y, m, d, 15, 20)));
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 18);
        yesterday.set(Calendar.MINUTE, 0);
        assertEquals("昨天 18:00", DateUtils.getTimestampString(yesterday.getTime()));
        assertEquals("2019年3月5日 18:00", DateUtils.getTimestampString(at(2019, 3, 5, 18, 0)));
        Calendar earlier = (Calendar) now.clone();
        earlier.add(Calendar.DAY_OF_MONTH, -2);
        String text = DateUtils.getTimestampString(earlier.getTime());
        // Two days back may fall in the previous year, so the expected prefix includes the year
        // only then; only the date part before the space is compared.
        String expected = earlier.get(Calendar.YEAR) == y
                ? (earlier.get(Calendar.MONTH) + 1) + "月" + earlier.get(Calendar.DAY_OF_MONTH) + "日"
                : earlier.get(Calendar.YEAR) + "年" + (earlier.get(Calendar.MONTH) + 1) + "月"
                + earlier.get(Calendar.DAY_OF_MONTH) + "日";
        assertEquals(expected, text.split(" ")[0]);
    }

    @Test
    public void serverTimesReadAndShowHowLongAgo() {
        Date d = at(2024, 3, 5, 8, 7);
        // A numeric string is read as seconds since the epoch, hence the division by 1000; at()
        // leaves no milliseconds to lose.
        assertEquals(d, StringUtils.toDate(String.valueOf(d.getTime() / 1000)));
        assertEquals(d, StringUtils.toDate("2024-03-05 08:07"));
        assertNull(StringUtils.toDate("昨天"));
        long now = System.currentTimeMillis();
        assertEquals("刚刚", StringUtils.friendly_time(new Date(now - 5000)));
        // The extra second keeps this clear of the five-minute boundary.
        assertEquals("5分钟前", StringUtils.friendly_time(new Date(now - 5 * 60000 - 1000)));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        // Noon of the previous day gives 昨天 whatever the time is now.
        assertEquals("昨天", StringUtils.friendly_time(yesterday.getTime()));
        assertEquals("2019-03-05 18:00", StringUtils.friendly_time(at(2019, 3, 5, 18, 0)));
    }
}
