package com.zenraro.tools;

import android.util.Log;

/**
 * App log. Debug lines are written only in developer mode (see setEnabled); warnings
 * and errors always are. A call without a tag is tagged with the calling class's simple name.
 */
public class LogUtils {

    private static volatile boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void d(String msg) {
        d(callerTag(), msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(callerTag(), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(callerTag(), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    private static String callerTag() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        String cls = st.length > 2 ? st[2].getClassName() : "LogUtils";
        cls = cls.substring(cls.lastIndexOf('.') + 1);
        int inner = cls.indexOf('$');
        return inner > 0 ? cls.substring(0, inner) : cls;
    }
}
