// Stand-in for the Alibaba feedback SDK (not served): no feedback service is reachable; opening
// the feedback screen tells the user so.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

public class FeedbackAPI {

    public static Context mContext;

    public static void init(Application application, String appKey) {
        mContext = application;
    }

    public static void openFeedbackActivity() {
        if (mContext != null) {
            Toast.makeText(mContext, "Feedback service is not available", Toast.LENGTH_SHORT).show();
        }
    }
}
