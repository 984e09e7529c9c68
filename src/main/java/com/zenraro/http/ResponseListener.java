/*
 * Package-private listener that parses a response string into the concrete Result subclass V
 * through HttpUtils, and reports failures as a new V carrying a code. Both kinds of synthetic
 * result are created by reflection, so V needs an accessible no-argument constructor; if that
 * fails, the callback receives null.
 */
package com.zenraro.http;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenraro.http.rs.Result;
import com.zenraro.tools.HttpUtils;
import com.zenraro.tools.LogUtils;

class ResponseListener<T, V extends Result<T>> implements Response.Listener<String>,
        Response.ErrorListener {

    private static final String TAG = ResponseListener.class.getSimpleName();

    private Class<V> clazz;
    private ResultCallback<V> callback;

    public ResponseListener(Class<V> clazz, ResultCallback<V> callback) {
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    public void onResponse(final String response) {
        V result = null;
        try {
            // An empty body becomes an exception so it reaches the 9999 fallback like any parse
            // error.
            if (TextUtils.isEmpty(response))
                throw new Exception("response is null");
            result = HttpUtils.fromResponse(response, clazz);
        } catch (final Exception e) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(e));
            try {
                result = clazz.newInstance();
                result.setResult_code(9999);
            } catch (InstantiationException e1) {
                LogUtils.w(TAG, LogUtils.getStackTraceString(e1));
            } catch (IllegalAccessException e1) {
                LogUtils.w(TAG, LogUtils.getStackTraceString(e1));
            }
        }
        if (callback != null) {
            callback.onCallback(result);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Stays null if reflection fails, and the callback is then called with null.
        V result = null;
        try {
            result = clazz.newInstance();
            // The HTTP status becomes the result code; with no response at all, 99999 is used.
            if (error.networkResponse != null) {
                result.setResult_code(error.networkResponse.statusCode);
            } else {
                result.setResult_code(99999);
            }
        } catch (InstantiationException e) {
            LogUtils.w(TAG, LogUtils.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            LogUtils.w(TAG, LogUtils.getStackTraceString(e));
        }
        if (callback != null) {
            callback.onCallback(result);
        }
    }
}
