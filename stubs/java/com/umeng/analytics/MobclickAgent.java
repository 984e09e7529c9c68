// Stand-in for the Umeng analytics SDK (not served): nothing is sent; page time is measured
// locally and written to the log in debug mode.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.WeakHashMap;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final WeakHashMap<Context, Long> RESUMED = new WeakHashMap<>();
    private static boolean debug;

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void updateOnlineConfig(Context context) {
        if (debug) {
            Log.d(TAG, "no online config service");
        }
    }

    public static synchronized void onResume(Context context) {
        RESUMED.put(context, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        Long since = RESUMED.remove(context);
        if (debug && since != null) {
            Log.d(TAG, context.getClass().getSimpleName() + " " + (SystemClock.elapsedRealtime() - since) + " ms");
        }
    }

    public static synchronized void onKillProcess(Context context) {
        RESUMED.clear();
    }
}
