package com.zenraro.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide flags (isFirst, version_code, filter_gender, 3gcanplayvideo ...) in their own
 * preference file, so clearing the logged-in user's "user_pref" leaves them alone.
 */
public class GPreferencesUtils {

    private static final String NAME = "global_preferences";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /** The "playing on mobile data" tip shows while "3gcanplayvideo" is off: nothing more to keep. */
    public static void setVisible3GTips(Context context, boolean visible) {
    }
}
