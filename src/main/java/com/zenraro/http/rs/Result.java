package com.zenraro.http.rs;

import android.content.Context;
import android.text.TextUtils;

import com.zenraro.R;

import java.util.Collection;
import java.util.Map;

/**
 * The reply of every API call: {"result_code": int, "message": String, "result_data": T}.
 * result_code 0 is success; 9999 marks an empty or unparseable reply and 99999 no reply at all
 * (ResponseListener); any other code is the server's (or the HTTP status).
 */
public class Result<T> {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_PARSE_ERROR = 9999;
    public static final int CODE_NETWORK_ERROR = 99999;

    private int result_code;
    private String message;
    private T result_data;

    public Result() {
    }

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public T getResult_data() {
        return result_data;
    }

    public boolean isSuccess() {
        return result_code == CODE_SUCCESS;
    }

    public boolean isNetworkErr() {
        return result_code == CODE_NETWORK_ERROR;
    }

    /**
     * The server's message as sent (the getter keeps its historical spelling).
     */
    public String getResult_mag() {
        return message;
    }

    /**
     * A message to show the user: the network hint when no reply came, else the server's message,
     * else a generic text with the code.
     */
    public String getMsg(Context context) {
        if (isNetworkErr()) {
            return context.getString(R.string.hint_inactive_network);
        }
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        if (result_code == CODE_PARSE_ERROR) {
            return context.getString(R.string.hint_result_parse_error);
        }
        return context.getString(R.string.hint_result_error_code, result_code);
    }

    /**
     * True when there is no payload, or the payload is an empty list or map.
     */
    public boolean isEmpty() {
        if (result_data == null) {
            return true;
        }
        if (result_data instanceof Collection) {
            return ((Collection<?>) result_data).isEmpty();
        }
        if (result_data instanceof Map) {
            return ((Map<?, ?>) result_data).isEmpty();
        }
        return false;
    }

    @Override
    public String toString() {
        return "Result{result_code=" + result_code + ", message='" + message + "', result_data="
                + result_data + "}";
    }
}
