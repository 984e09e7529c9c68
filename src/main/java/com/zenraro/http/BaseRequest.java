/*
 * Base Volley request that wraps each call's parameters in one encrypted form field and unwraps
 * encrypted replies. The constructor merges device and login fields with the caller's parameters,
 * serializes them to JSON, AES-encrypts that with Constants.ENCRYPT_KEY and stores it as the only
 * parameter "encrypt", which getParams hands to Volley. Subclasses decode replies through
 * parseBaseResponse and register their listener through setmListener so deliverResponse can reach
 * it. saveCookies and getCookie move cookies between responses, a PreferencesCookieStore and
 * request headers.
 */
package com.zenraro.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenraro.Controller;
import com.zenraro.config.Constants;
import com.zenraro.http.rs.BaseResult;
import com.zenraro.model.User;
import com.zenraro.tools.AES;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public abstract class BaseRequest extends Request<String> {

    protected Map<String, String> mRequestBody;
    protected Response.Listener<String> mListener;
    protected Context mContext;
    /**
     * Set true at the end of the constructor; parseBaseResponse decrypts only while it is true.
     */
    protected boolean isEncrypted = false;
    protected static final String SET_COOKIE = "Set-Cookie";
    protected static final String COOKIE = "Cookie";

    /**
     * Required for delivery: the super constructor receives only the error listener, so without
     * this call deliverResponse drops successful responses.
     */
    public void setmListener(Response.Listener<String> mListener) {
        this.mListener = mListener;
    }

    /**
     * Prefixes path with Constants.API_HOST and always uses POST, e.g. "/user/login" becomes
     * API_HOST followed by "/user/login".
     */
    public BaseRequest(Context context, String path, Map<String, String> requestBody,
                       Response.ErrorListener listener) {
        this(context, Method.POST, Constants.API_HOST + path, requestBody,
                listener);
    }

    public BaseRequest(Context context, int method, String url, Map<String, String> requestBody,
                       Response.ErrorListener listener) {
        super(method, url, listener);
        this.mContext = context;
        // Caller entries are copied after the fixed fields, so a caller key such as "mi_os"
        // overwrites the default value.
        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("mi_ua", AndroidUtils.getPhoneInfo());
        requestParam.put("mi_os", "1");
        requestParam.put("mi_udid", AndroidUtils.getAndroidId(context));
        requestParam.put("mi_version", "" + AndroidUtils.getAppVersionCode(mContext));
        requestParam.put("channel_name", AndroidUtils.getUmengCHANNELName(mContext) + "");

        User loginUser = Controller.getInstance(mContext).getUser();
        // mi_uid is sent only when a user is logged in; anonymous requests omit the key.
        if (loginUser != null) {
            String uid = loginUser.getUid();
            requestParam.put("mi_uid", uid);
        }
        if (requestBody != null && !requestBody.isEmpty()) {
            for (Map.Entry<String, String> entry : requestBody.entrySet()) {
                requestParam.put(entry.getKey(), entry.getValue());
            }
        }
        // HTML escaping is off so characters like < and & stay literal in the JSON that gets
        // encrypted.
        Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
        String requestJsonBody = gson.toJson(requestParam);
        String encryptJsonBody = AES.encrypt(Constants.ENCRYPT_KEY, requestJsonBody);
        mRequestBody = new HashMap<String, String>();
        mRequestBody.put("encrypt", encryptJsonBody);
        isEncrypted = true;
        // 8 s timeout with one retry; DefaultRetryPolicy adds timeout times multiplier on retry,
        // so the second attempt waits 16 s.
        setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 1, 1.0f));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mRequestBody;
    }

    protected String parseBaseResponse(NetworkResponse response)
            throws UnsupportedEncodingException {
        String jsonObj = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        LogUtils.d("response:" + jsonObj);
        // Non-200 bodies, and 200 bodies with an empty result field, are returned as the raw
        // decoded text.
        if (isEncrypted && response.statusCode == 200) {
            Gson gson = new Gson();
            BaseResult rs = gson.fromJson(jsonObj, BaseResult.class);
            if (rs != null && !TextUtils.isEmpty(rs.getResult())) {
                jsonObj = AES.decrypt(Constants.ENCRYPT_KEY, rs.getResult());
                LogUtils.w("response:" + jsonObj);
            }
        }
        return jsonObj;
    }


    protected void saveCookies(PreferencesCookieStore cookieStore, NetworkResponse response) {
        Iterator localIterator = response.headers.keySet().iterator();
        while (localIterator.hasNext()) {
            String header = (String) localIterator.next();

            // Header names are matched case-insensitively by prefix, and every match is stored
            // under this request's URL.
            if (header.toLowerCase().startsWith(SET_COOKIE.toLowerCase())) {
                String value = response.headers.get(header);
                if (cookieStore != null) {
                    cookieStore.addCookie(getUrl(), value);
                }
            }
        }
    }

    protected Map getCookie(PreferencesCookieStore cookieStore, List<Cookie> cookies) {
        Map<String, String> map = new HashMap<String, String>();
        String cookieString = cookieStore.getCookie(getUrl(), cookies);
        //传递到http请求的Header中
        map.put(COOKIE, cookieString);
        return map;
    }


}
