// Stand-in for the WeChat SDK (not served; a billing and sign-in service): WeChat is not installed here: nothing
// registers, no request (payment included) is sent, and no intent carries a WeChat result.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    /** Null: WeChat is not installed. Only a test puts a WeChat of its own here (one that pays). */
    public static IWXAPI installed;

    public static IWXAPI createWXAPI(Context context, String appId) {
        if (installed != null) {
            return installed;
        }
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
