// Stand-in for the Umeng share SDK (not served): sign-in through the platforms. No platform sign-in
// service is reachable here, so a sign-in completes for this install's own account on the platform:
// its openid is derived from an id made once per install, and its profile carries the keys the app
// reads (QQ: screen_name, profile_image_url, gender, openid; WeChat: openid, name, iconurl, gender;
// Weibo: screen_name, profile_image_url, gender, uid). Results arrive on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public synchronized boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        synchronized (this) {
            authorized.remove(platform);
        }
        if (listener != null) {
            main.post(() -> listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap()));
        }
    }

    /** Authorizes the platform for this install and answers its profile. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String openid = md5(installId(activity) + ":" + platform.name());
        String nick = platform.name().toLowerCase() + "_" + openid.substring(0, 6);
        final Map<String, String> info = new HashMap<>();
        info.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", openid);
        info.put(platform == SHARE_MEDIA.WEIXIN ? "name" : "screen_name", nick);
        info.put(platform == SHARE_MEDIA.WEIXIN ? "iconurl" : "profile_image_url", "");
        info.put("gender", "");
        synchronized (this) {
            authorized.add(platform);
        }
        if (listener != null) {
            main.post(() -> listener.onComplete(platform, ACTION_GET_PROFILE, info));
        }
    }

    /** No sign-in screen is ever opened, so no result belongs to this API. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops results not yet delivered. */
    public void release() {
        main.removeCallbacksAndMessages(null);
    }

    private static String installId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
