/*
 * Turns the decrypted response string into a Result whose data type is given at runtime, and calls
 * the callback, if set, once per response or error. Parse and network failures produce a synthetic
 * Result that carries only a code.
 */
package com.zenraro.http;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenraro.http.rs.Result;
import com.zenraro.tools.LogUtils;

import java.lang.reflect.Type;

public class NewResponseListener<T> implements Response.Listener<String>, Response.ErrorListener {

    private static String TAG = NewResponseListener.class.getSimpleName();

    private Class<?> clazz;
    private NewResultCallback<T> callback;

    public NewResponseListener(Class<?> clazz, NewResultCallback<T> callback) {
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    public void onResponse(final String response) {
        Result result = null;
        try {
            // An empty body is turned into an exception so it takes the same 9999 path as a parse
            // failure.
            if (TextUtils.isEmpty(response))
                throw new NullPointerException("response is null");
            result = jsonToResult(response, clazz);
        } catch (final Exception e) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(e));
            result = new Result<T>();
            result.setResult_code(9999);
        }
        if (callback != null) {
            callback.onCallback(result);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Result<T> result = new Result<T>();
        if (error.networkResponse != null) {
            result.setResult_code(error.networkResponse.statusCode);
        } else {
            // 99999 marks failures with no HTTP response at all, kept apart from real status codes
            // and the 9999 parse code.
            result.setResult_code(99999);
        }
        if (callback != null) {
            callback.onCallback(result);
        }
    }

    public static <T> Result<T> jsonToResult(String json, Class<T> clazz) {
        // Building Result<clazz> explicitly lets Gson deserialize the payload as clazz instead of
        // the generic map that type erasure would give.
        Type type = new ParameterizedTypeImpl(Result.class,
                new Class<?>[]{clazz});
        return new Gson().fromJson(json, type);
    }
}
