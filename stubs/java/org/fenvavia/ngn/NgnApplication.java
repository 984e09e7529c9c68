// Stand-in for the SIP/media SDK (not served): the application context holder.
package org.fenvavia.ngn;

import android.content.Context;

public class NgnApplication {

    private static Context context;

    public static void a(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context a() {
        return context;
    }

    public static Context b() {
        return context;
    }
}
