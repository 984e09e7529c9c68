package com.zenraro.log;

import com.zenraro.tools.LogUtils;

/**
 * Tagged debug log; goes through LogUtils, so it is written only in developer mode.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }
}
