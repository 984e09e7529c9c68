package com.zenraro.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenraro.http.rs.Result;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST of the encrypted form field plus files as multipart/form-data. MultiPartStack writes the
 * body; the reply is unwrapped like any other request and parsed by the ResponseListener.
 */
public class MultiPartRequest<T, V extends Result<T>> extends BaseRequest {

    private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

    public MultiPartRequest(Context context, String url, Map<String, String> requestBody,
                            ResponseListener<T, V> listener) {
        super(context, Method.POST, url, requestBody, listener);
        setmListener(listener);
        // Files take longer than form posts, and a retry would send them twice.
        setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0f));
    }

    public void addFile(String name, File file) {
        mFiles.put(name, file);
    }

    public Map<String, File> getFileParts() {
        return mFiles;
    }

    public Map<String, String> getStringParts() {
        return mRequestBody;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(parseBaseResponse(response),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
