package com.netease.leihuo.tracker.d;

/**
 * The tracker's settings, read and written through the key/value store of d.e.
 */
public class g {

    /** The upload interval while none is set: 30 s. */
    private static final long A = 30000L;

    public static void a(String key, String value) {
        e.a(key, value);
    }

    /**
     * @return the upload interval in ms
     */
    public static long a() {
        long interval = b(e.a("upload_interval"));
        return interval > 0L ? interval : A;
    }

    /**
     * @return whether the user has filled in real information; true while unset
     */
    public static boolean b() {
        return !"false".equals(e.a("key_adult"));
    }

    /**
     * @return whether the device's region needs GDPR compliance; false while unset
     */
    public static boolean c() {
        return "true".equals(e.a("key_gdpr"));
    }

    /**
     * @return the decimal number in value, 0 when it is missing or not a number
     */
    public static long b(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
