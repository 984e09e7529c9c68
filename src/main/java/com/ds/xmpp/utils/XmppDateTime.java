/*
 * Turns XMPP timestamp text into a Date. The trimmed text is first matched against the ISO-style
 * pattern of a date with optional time, fraction and zone. Its parts are rebuilt into one fixed
 * layout for a single UTC SimpleDateFormat. Failing that, the compact legacy form is tried, and
 * any other text throws ParseException.
 */
package com.ds.xmpp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates of XEP-0082 (e.g. 2016-05-01T08:30:15.123Z, 2016-05-01T10:30:15+02:00, 2016-05-01) and the
 * legacy XEP-0091 form 20160501T08:30:15 (UTC).
 */
public final class XmppDateTime {
    private static final Pattern XEP0082 = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:T(\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?)?");
    private static final Pattern XEP0091 = Pattern.compile("\\d{8}T\\d{2}:\\d{2}:\\d{2}");

    private XmppDateTime() {
    }

    public static Date parseXEP0082Date(String text) throws ParseException {
        String s = text.trim();
        Matcher m = XEP0082.matcher(s);
        if (m.matches()) {
            String time = m.group(2) == null ? "00:00:00" : m.group(2);
            // Fractions are padded or cut to three digits: .5 gives 500, and .123456 gives 123.
            String millis = m.group(3) == null ? "000" : (m.group(3) + "00").substring(0, 3);
            // Z or a missing zone means UTC; +02:00 becomes +0200, the form the Z pattern letter
            // reads.
            String zone = m.group(4) == null || "Z".equals(m.group(4)) ? "+0000" : m.group(4).replace(":", "");
            return format("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(m.group(1) + "T" + time + "." + millis + zone);
        }
        if (XEP0091.matcher(s).matches()) {
            return format("yyyyMMdd'T'HH:mm:ss").parse(s);
        }
        throw new ParseException("Not an XEP-0082 date: " + text, 0);
    }

    /**
     * Builds a new formatter for each call, since SimpleDateFormat instances are not thread-safe
     * to share.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
