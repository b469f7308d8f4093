/*
 * Thin wrappers over SimpleDateFormat with a fixed China locale, plus a weekday-name lookup that
 * parses a yyyy-MM-dd string through string2Date.
 */
package com.xy.cqbrt.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析
 */
public class DateUtil {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String formatTime(long millis, String pattern) {
        return formatTime(new Date(millis), pattern);
    }

    public static String formatTime(Date date, String pattern) {
        // A new formatter is made per call, since SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * "yyyy-MM-dd" 日期对应的星期
     */
    public static String getWeekByDateStr(String dateStr) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the table
        // from 星期日; an unparseable string gives today's weekday.
        return WEEK_DAYS[string2Date(dateStr).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 相对现在的时间，如"3天前"
     */
    public static CharSequence getRelativeTimeSpanString(long millis) {
        // Measured against the device clock at call time, so the text goes stale if it is kept.
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * 以"yyyy-MM-dd"开头的日期文字转为Calendar；解析不了时为当前时间
     */
    public static Calendar string2Date(String dateStr) {
        Calendar cal = Calendar.getInstance();
        try {
            // parse reads only the leading yyyy-MM-dd, so trailing text such as a time part is
            // ignored.
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(dateStr));
        } catch (ParseException e) {
            // On failure cal keeps the current time it got from getInstance().
            e.printStackTrace();
        }
        return cal;
    }
}
