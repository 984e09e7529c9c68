/*
 * Encrypted POST to Constants.API_HOST plus a path that delivers the decrypted string to a
 * NewResponseListener, sharing one static cookie store across instances to capture Set-Cookie
 * values and replay them as a Cookie header.
 */
package com.zenraro.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenraro.tools.ArrayUtils;
import com.zenraro.tools.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class NewRequest extends BaseRequest {

    /**
     * Separate from DamitvRequest's field; created on first construction.
     */
    private static PreferencesCookieStore cookieStore = null;

    public NewRequest(Context context, String path, Map<String, String> requestBody,
                      NewResponseListener listener) {
        super(context, path, requestBody, listener);
        setmListener(listener);
        if (cookieStore == null) {
            // Built from the application context so the static field does not hold the caller's
            // own Context for the life of the process.
            cookieStore = new PreferencesCookieStore(context.getApplicationContext());
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Saving cookies first keeps them even when decoding then fails with a ParseError.
        saveCookies(cookieStore,response);
        try {
            String jsonObj = parseBaseResponse(response);
            return Response.success(jsonObj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            LogUtils.d("request error:" + e.getMessage());
            return Response.error(new ParseError(e));
        }

    }



    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map;
        if (cookieStore != null) {
            List<Cookie> cookies = cookieStore.getCookies();
            // A non-empty store means the returned map holds only the Cookie header.
            if (!ArrayUtils.isEmpty(cookies)) {
                map = getCookie(cookieStore, cookies);
                return map;
            }
        }
        //如果cookiestore缓存中没有cookie，则执行父类方法
        return super.getHeaders();
    }
}
