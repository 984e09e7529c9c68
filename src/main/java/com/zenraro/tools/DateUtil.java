package com.zenraro.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getDateFormat(long ms, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(ms));
    }

    /** Values up to Integer.MAX_VALUE are taken as seconds, larger ones as milliseconds. */
    public static String formatDate(long time, String format) {
        return getDateFormat(time <= Integer.MAX_VALUE ? time * 1000 : time, format);
    }

    /** A count of seconds as "mm:ss", or "HH:mm:ss" from one hour up. */
    public static String formatDate(long seconds) {
        return secToTime((int) seconds);
    }

    public static String secToTime(int seconds) {
        if (seconds < 0) seconds = 0;
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** An elapsed time in milliseconds as "HH:mm:ss". */
    public static String showTimeCount(long ms) {
        long t = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", t / 3600, t % 3600 / 60, t % 60);
    }

    public static String getToday() {
        return getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String getCurrentDate() {
        return getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /** Milliseconds of a "yyyy-MM-dd" date, or 0 when it does not parse. */
    public static long getDateTime(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
