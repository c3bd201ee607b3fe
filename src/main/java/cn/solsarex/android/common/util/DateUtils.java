package cn.solsarex.android.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as strings, "yyyy-MM-dd" unless a pattern is given. Weeks start on Monday.
 */
public class DateUtils {
    public static final String DATE = "yyyy-MM-dd";

    private DateUtils() {
    }

    private static String format(Calendar cal, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(cal.getTime());
    }

    public static String getToday() {
        return getToday(DATE);
    }

    public static String getToday(String pattern) {
        return format(Calendar.getInstance(), pattern);
    }

    /** The day n days before today, e.g. getLastDays(6, ..) starts a seven-day range ending today. */
    public static String getLastDays(int n, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -n);
        return format(cal, pattern);
    }

    /** The first day of the thirty days ending today. */
    public static String getLast30Days() {
        return getLastDays(29, DATE);
    }

    /** The start (00:00:00) of the first day of the seven days ending today. */
    public static String get7day() {
        return getLastDays(6, DATE) + " 00:00:00";
    }

    /** The end (23:59:59) of today. */
    public static String getTodayEnd() {
        return getToday(DATE) + " 23:59:59";
    }

    private static Calendar mondayOfThisWeek() {
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Sunday is the last day of the week, not the first.
        int offset = dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek;
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return cal;
    }

    public static String getWeekFirstDay() {
        return format(mondayOfThisWeek(), DATE);
    }

    /** The Sunday before this week's Monday. */
    public static String getLastWeekLastDay() {
        Calendar cal = mondayOfThisWeek();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return format(cal, DATE);
    }

    public static String getMonthFirstDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return format(cal, DATE);
    }

    public static String getBeforeMonthFirstDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, -1);
        return format(cal, DATE);
    }

    public static String getBeforeMonthLastDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return format(cal, DATE);
    }

    /** Milliseconds of the date in the pattern; 0 when it is null or does not parse. */
    public static long toLong(String date, String pattern) {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        try {
            Date d = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            return d == null ? 0 : d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String toString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
