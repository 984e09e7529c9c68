// Stand-in for the SIP/media SDK (not served): SIP uri helpers.
package org.fenvavia.ngn.a;

import android.text.TextUtils;

import org.fenvavia.ngn.a_2;

public class n {

    /** Makes a valid SIP uri: "42" gives "sip:42@realm"; null when there is no realm to add. */
    public static String d(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        String u = uri.trim().replace(" ", "");
        if (u.startsWith("sip:") || u.startsWith("sips:")) {
            return u;
        }
        if (u.contains("@")) {
            return "sip:" + u;
        }
        String realm = a_2.b().g().get(b.v);
        if (TextUtils.isEmpty(realm)) {
            return null;
        }
        return "sip:" + u + "@" + realm.replaceFirst("^sips?:", "");
    }
}
