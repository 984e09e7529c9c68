// Stand-in for the Umeng push SDK (not served): the device is never registered with a push
// service, so the registration id is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
