/*
 * Reads server time strings and formats them for display. toDate is the one reader; the
 * String2Time, timeToDate and medicineTime wrappers and friendlyTimeDynamic pass its result
 * through format(), which turns a null Date into an empty string. friendly picks a relative phrase
 * from the elapsed milliseconds and from daysBefore's calendar-day count. Parsing and formatting
 * use a fresh SimpleDateFormat in the default locale and time zone.
 */
package com.elneto.mibaby.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Text helpers: empty checks and the times the screens show. The server sends times as seconds
 * since 1970, days as "yyyyMMdd", or times as "yyyy-MM-dd HH:mm:ss".
 */
public class StringUtils {

	/**
	 * Sunday comes first so that DAY_OF_WEEK minus one indexes it; a Saturday, 7, gives "星期六".
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** Null, empty or only blanks. */
	public static boolean isEmpty(String input) {
		// trim removes every character up to the space, so tabs and newlines alone count as empty
		// too.
		return input == null || input.trim().length() == 0;
	}

	/** Half-width characters become full-width ones, so that mixed text lines up and wraps evenly. */
	public static String ToDBC(String input) {
		// A null input gives an empty string, not null.
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				// The space becomes the ideographic space U+3000, the full-width blank.
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				// Characters 33 to 126 move by 65248 into the full-width block U+FF01 to U+FF5E,
				// so 'A' (65) becomes U+FF21; other characters are unchanged.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	public static boolean isValidPwd(String pwd) {
		// Only 6 to 18 ASCII letters or digits pass; any other character or length fails.
		return pwd != null && pwd.matches("^[a-zA-Z0-9]{6,18}$");
	}

	/** A server time (seconds, a day "yyyyMMdd", or "yyyy-MM-dd[ HH:mm[:ss]]"); null when it can't be read. */
	public static Date toDate(String time) {
		if (isEmpty(time)) {
			return null;
		}
		time = time.trim();
		// A digit run of any length but 8 is taken as seconds, so "1700000000" becomes that number
		// times 1000 milliseconds; exactly 8 digits fall through and are read as a yyyyMMdd day.
		if (time.matches("\\d+") && time.length() != 8) {
			return new Date(Long.parseLong(time) * 1000);
		}
		// Longer forms come first because parse ignores text left over after a shorter pattern,
		// which would drop the time.
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd" }) {
			try {
				return new SimpleDateFormat(pattern).parse(time);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	public static Date time2Date(String time) {
		return toDate(time);
	}

	private static String format(String pattern, Date date) {
		// A null date from an unreadable time gives "" so callers can show the result directly.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** A server time as a day, "yyyy-MM-dd". */
	public static String String2Time(String time) {
		return format("yyyy-MM-dd", toDate(time));
	}

	public static String timeToDate(String time) {
		return format("yyyy-MM-dd HH:mm", toDate(time));
	}

	public static String medicineTime(String time) {
		return format("yyyy-MM-dd HH:mm", toDate(time));
	}

	public static String getDateToString(long millis) {
		return format("yyyy-MM-dd HH:mm", new Date(millis));
	}

	/** Day and time apart by one blank, "MM-dd HH:mm". */
	public static String getDateToString2(long millis) {
		return format("MM-dd HH:mm", new Date(millis));
	}

	public static String getWeekDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Sunday-based index, so a Monday, DAY_OF_WEEK 2, gives "星期一".
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getWeekDate(long millis) {
		return getWeekDate(new Date(millis));
	}

	public static Date getCurrent() {
		return new Date();
	}

	/** The first moment of this year. */
	public static Date getCurrYearFirst() {
		Calendar c = Calendar.getInstance();
		// After clear, setting only the year leaves 1 January 00:00:00.000 of this year in the
		// default time zone.
		c.clear();
		c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		return c.getTime();
	}

	/** The last moment of this year. */
	public static Date getCurrYearLast() {
		Calendar c = Calendar.getInstance();
		c.setTime(getCurrYearFirst());
		c.add(Calendar.YEAR, 1);
		// The next year's first moment minus one millisecond is 31 December 23:59:59.999.
		c.add(Calendar.MILLISECOND, -1);
		return c.getTime();
	}

	/**
	 * "刚刚", "n分钟前", "n小时前" within a day, "昨天"/"前天" by calendar day, then the date in the
	 * given pattern.
	 */
	private static String friendly(Date time, String older) {
		if (time == null) {
			return "";
		}
		// A future time gives a negative ago, which skips the minute and hour phrases below.
		long ago = System.currentTimeMillis() - time.getTime();
		if (ago >= 0 && ago < 60000L) {
			return "刚刚";
		}
		if (ago >= 0 && ago < 3600000L) {
			// Integer division rounds down: 150000 ms gives "2分钟前".
			return ago / 60000L + "分钟前";
		}
		int days = daysBefore(time);
		// Same calendar day and at least an hour ago: 5 h 40 min gives "5小时前".
		if (ago >= 0 && days == 0) {
			return ago / 3600000L + "小时前";
		}
		// Days count by calendar date, not 24-hour spans, so a time at 22:00 yesterday seen at
		// 01:30 today is "昨天".
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		// Older times, and any future time on another day, show in the given pattern.
		return format(older, time);
	}

	/** Calendar days from the day of the time to today. */
	private static int daysBefore(Date time) {
		// Rounding absorbs 23- or 25-hour days at daylight-saving changes; two midnights 172800000
		// ms apart give 2.
		return Math.round((midnight(new Date()) - midnight(time)) / 86400000f);
	}

	private static long midnight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String friendlyTime(Date time) {
		return friendly(time, "yyyy-MM-dd");
	}

	public static String friendlyTime2(Date time) {
		return friendly(time, "MM-dd HH:mm");
	}

	public static String friendly_time(Date time) {
		return friendly(time, "yyyy-MM-dd HH:mm");
	}

	public static String friendly_time3(Date time) {
		return friendly(time, "MM月dd日 HH:mm");
	}

	public static String friendly_time4(Date time) {
		return friendly(time, "yyyy-MM-dd HH:mm:ss");
	}

	public static String friendlyTimeDynamic(String time) {
		return friendly(toDate(time), "MM-dd HH:mm");
	}

	/** Today's notices show the time, this year's the day, older ones the full date. */
	public static String classNoticeTime(Date time) {
		if (time == null) {
			return "";
		}
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		Calendar now = Calendar.getInstance();
		// The year is compared first, since DAY_OF_YEAR alone would match the same date in other
		// years.
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return format("yyyy-MM-dd", time);
		}
		if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			// A time this year on another day, past or future, shows month, day and time.
			return format("MM-dd HH:mm", time);
		}
		return format("HH:mm", time);
	}
}
