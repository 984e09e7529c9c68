package com.zenraro.tools;

import java.util.Calendar;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** Parsed int, or -1 when the text is empty or not a number. */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** Parsed long, or 0 when the text is empty or not a number. */
    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Display width of the text: a CJK or other non-ASCII character counts 2, ASCII counts 1. */
    public static int calcTextSize(String s) {
        if (s == null) return 0;
        int size = 0;
        for (int i = 0; i < s.length(); i++) {
            size += s.charAt(i) < 128 ? 1 : 2;
        }
        return size;
    }

    /** Integer part of a decimal text: "12.50" gives "12", empty gives "0". */
    public static String splitDecimalToInt(String s) {
        if (isEmpty(s)) return "0";
        s = s.trim();
        int dot = s.indexOf('.');
        String i = dot < 0 ? s : s.substring(0, dot);
        return i.length() == 0 || "-".equals(i) ? "0" : i;
    }

    public static boolean isToday(long time, long now) {
        return sameField(time, now, Calendar.DAY_OF_YEAR);
    }

    public static boolean isThisYear(long time, long now) {
        return sameField(time, now, -1);
    }

    private static boolean sameField(long time, long now, int field) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && (field < 0 || a.get(field) == b.get(field));
    }

    /**
     * Relative display text of a time: "" for 0, "刚刚" under a minute, "N分钟前" under an hour,
     * "今天HH:mm" today, "MM月dd日HH:mm" this year, else "yyyy-MM-dd HH:mm". Values up to
     * Integer.MAX_VALUE are seconds, larger ones milliseconds.
     */
    public static String getDateString(long time) {
        if (time == 0) return "";
        if (time <= Integer.MAX_VALUE) time *= 1000;
        long now = System.currentTimeMillis();
        long ago = now - time;
        if (ago < 60 * 1000L) return "刚刚";
        if (ago < 60 * 60 * 1000L) return ago / 60000 + "分钟前";
        if (isToday(time, now)) return DateUtil.getDateFormat(time, "今天HH:mm");
        if (isThisYear(time, now)) return DateUtil.getDateFormat(time, "MM月dd日HH:mm");
        return DateUtil.getDateFormat(time, "yyyy-MM-dd HH:mm");
    }
}
