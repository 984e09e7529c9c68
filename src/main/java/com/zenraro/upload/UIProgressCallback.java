/*
 * Progress callback that, on every progress event, sends its callback group to the dispatcher as a
 * UI_MESSAGE, so the runnables added through addCallback run on the dispatcher's looper thread.
 * The progress values themselves are not passed on.
 */
package com.zenraro.upload;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

/**
 * 自定义UI回调
 */
public class UIProgressCallback<T> implements OSSProgressCallback<T> {

    private UIDispatcher UIDispatcher;
    private CallbackGroup callback;

    public UIProgressCallback(UIDispatcher dd) {
        this.callback = new CallbackGroup();
        this.UIDispatcher = dd;
    }

    public UIProgressCallback<T> addCallback(Runnable c) {
        this.callback.add(c);
        return this;
    }

    @Override
    public void onProgress(T request, long currentSize, long totalSize) {
        Log.d("UIProgressCallback", "Run");
        // The dispatcher casts obj to Runnable, so the group sent here is itself run as one
        // Runnable.
        UIDispatcher.obtainMessage(UIDispatcher.UI_MESSAGE, callback).sendToTarget();
    }
}
