/*
 * Encrypted request whose decoded response strings go to a ResponseListener, which also serves as
 * the error listener. One cookie store, shared by all instances, saves Set-Cookie values from each
 * response and supplies a Cookie header to later requests.
 */
package com.zenraro.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenraro.http.rs.Result;
import com.zenraro.tools.ArrayUtils;
import com.zenraro.tools.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class DamitvRequest<T, V extends Result<T>> extends BaseRequest {

    /**
     * Static and lazily created by the first constructor call; it is a separate field from
     * NewRequest's store.
     */
    private static PreferencesCookieStore cookieStore = null;

    /**
     * The path is passed on as the full URL; unlike BaseRequest's path constructor, no host is
     * prepended here.
     */
    public DamitvRequest(Context context, String path, Map<String, String> requestBody,
                         ResponseListener<T, V> listener) {
        this(context, Method.POST, path, requestBody, listener);
    }

    public DamitvRequest(Context context, int method, String url, Map<String, String> requestBody,
                         ResponseListener<T, V> listener) {
        super(context, method, url, requestBody, listener);
        setmListener(listener);
        if (cookieStore == null) {
            cookieStore = new PreferencesCookieStore(mContext);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Cookies are saved before decoding, so they are kept even if decoding then fails.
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
            // When cookies exist, only the Cookie header is returned, in place of the headers
            // super.getHeaders() would give.
            if (!ArrayUtils.isEmpty(cookies)) {
                map = getCookie(cookieStore, cookies);
                return map;
            }
        }
        //如果cookiestore缓存中没有cookie，则执行父类方法
        return super.getHeaders();

    }

}
