package com.zenraro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.norrofen.NorroFenEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenraro.av.AVManager;
import com.zenraro.model.RandomServerInfo;
import com.zenraro.model.User;
import com.zenraro.ngn.SipConfig;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.StringUtils;

/**
 * The application: process-wide call state, the shared Volley queue, the image loader, the AV
 * engine, and the logged-in user, which is kept in "user_pref" so a cold start can log in again.
 */
public class DamiTVAPP extends Application {

    private static final String USER_PREF = "user_pref";
    private static final String KEY_USER = "user";

    private static DamiTVAPP instance;

    /** True while a video call is being set up or is going on. */
    public static volatile boolean isAVCalling;
    /** The other party of the current call, "" when none. */
    public static volatile String currentRemoteCallerUid = "";
    /** The local camera preview, created once and moved between screens. */
    public static SurfaceView surfaceView;
    /** The container the preview is attached to now. */
    public static FrameLayout localSurfaceViewHolder;
    public static boolean isNewMessage;
    public static boolean isUpdateplayCircle;
    public static boolean inFashionVideoSearch;
    public static boolean disableNgnModule;

    public RequestQueue mRequestQueue;
    public int loginCode;
    public boolean isRelogin;
    public SipConfig mSigConfig;
    public RandomServerInfo randomServerInfo;

    private User user;
    private int startedActivities;

    public static DamiTVAPP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        mRequestQueue = Volley.newRequestQueue(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
        AVManager.init(this, getString(R.string.av_app_id));
        FeedbackAPI.init(this, null);
        if (!disableNgnModule) {
            // the video config that login fetches registers on the engine, before MainActivity opens
            NorroFenEngine.getInstance().start(this);
        }
        user = loadUser();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { startedActivities++; }
            public void onActivityStopped(Activity a) { startedActivities--; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /** Detaches the shared preview from its container and forgets the container. */
    public static void clearLocalSurfaceViewHolder() {
        if (surfaceView != null && surfaceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        localSurfaceViewHolder = null;
    }

    /** True when nobody is logged in. */
    public static boolean isVisitor() {
        return instance == null || instance.user == null || StringUtils.toInt(instance.user.getUid()) <= 0;
    }

    /** True when none of the app's screens is visible. */
    public static boolean isBackground(Context context) {
        DamiTVAPP app = (DamiTVAPP) context.getApplicationContext();
        return app.startedActivities <= 0;
    }

    /** The logged-in user, or an empty User when nobody is logged in; never null. */
    public User getLoginUser() {
        return user != null ? user : new User();
    }

    /** The logged-in user or null (Controller hands this out). */
    User currentUser() {
        return user;
    }

    /**
     * Stores the logged-in user (null logs out) and writes it to "user_pref". A newer copy of the
     * same user without login details keeps the stored username, password, openid and type, so
     * a cold start can still log in with them.
     */
    public synchronized void setUser(User newUser) {
        if (newUser != null && user != null && user != newUser
                && TextUtils.equals(user.getUid(), newUser.getUid())) {
            if (newUser.getUsername() == null) newUser.setUsername(user.getUsername());
            if (newUser.getUserpwd() == null) newUser.setUserpwd(user.getUserpwd());
            if (newUser.getOpenid() == null) newUser.setOpenid(user.getOpenid());
            if (newUser.getType() == null) newUser.setType(user.getType());
        }
        user = newUser;
        SharedPreferences.Editor edit = getSharedPreferences(USER_PREF, MODE_PRIVATE).edit();
        if (newUser == null) {
            edit.remove(KEY_USER);
        } else {
            edit.putString(KEY_USER, new Gson().toJson(newUser));
        }
        edit.apply();
    }

    private User loadUser() {
        String json = getSharedPreferences(USER_PREF, MODE_PRIVATE).getString(KEY_USER, null);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, User.class);
        } catch (RuntimeException e) {
            LogUtils.w("DamiTVAPP", "stored user unreadable: " + e);
            return null;
        }
    }
}
