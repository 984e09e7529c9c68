// Stand-in for the Umeng share SDK (not served): sign-in through the platforms. No platform sign-in
// service is reachable here: no account is ever authorized and getPlatformInfo answers onError.
// Results arrive on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /** Nothing is authorized, so there is nothing to delete: completes at once. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener != null) {
            main.post(() -> listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap()));
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener != null) {
            main.post(() -> listener.onError(platform, ACTION_GET_PROFILE,
                    new IllegalStateException("no sign-in service for " + platform)));
        }
    }

    /** No sign-in screen is ever opened, so no result belongs to this API. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops results not yet delivered. */
    public void release() {
        main.removeCallbacksAndMessages(null);
    }
}
