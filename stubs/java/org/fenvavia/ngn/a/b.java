// Stand-in for the SIP/media SDK (not served): configuration keys.
package org.fenvavia.ngn.a;

public class b {
    public static final String B = "NETWORK_PCSCF_HOST";
    public static final String C = "NETWORK_PCSCF_PORT";
    public static final String v = "NETWORK_REALM";
    public static final String s = "IDENTITY_IMPI";
    public static final String r = "IDENTITY_IMPU";
    public static final String t = "IDENTITY_PASSWORD";
    public static final String D = "NETWORK_USE_EARLY_IMS";
    public static final String w = "NETWORK_USE_WIFI";
    public static final String x = "NETWORK_USE_3G";
    public static final String aa = "MEDIA_CODECS";
    public static final String Y = "QOS_PREF_VIDEO_SIZE";
    public static final String Z = "QOS_USE_ZERO_VIDEO_ARTIFACTS";
    public static final String E = "NETWORK_TRANSPORT";
}
