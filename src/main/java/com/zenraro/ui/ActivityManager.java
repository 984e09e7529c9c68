package com.zenraro.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open screens, in the order they were created. */
public class ActivityManager {

    private static final ActivityManager manager = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getManager() {
        return manager;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) activities.add(activity);
    }

    /** Forgets the screen and finishes it if it is not already finishing. */
    public synchronized void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) activity.finish();
    }

    /** Finishes every open screen except those of the given class. */
    public synchronized void finishOthers(Class<?> keep) {
        for (Activity a : new ArrayList<>(activities)) {
            if (!keep.equals(a.getClass())) {
                activities.remove(a);
                a.finish();
            }
        }
    }
}
