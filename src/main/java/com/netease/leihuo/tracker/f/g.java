package com.netease.leihuo.tracker.f;

/**
 * What the shown ad has reported so far: request success, show and complete each go out once per
 * ad; AdActivity resets them for each new ad.
 */
public class g {

    private static volatile boolean a_2;
    private static volatile boolean b_2;
    private static volatile boolean c_2;

    public static void a() {
        a_2 = false;
        b_2 = false;
        c_2 = false;
    }

    public static void b() {
        a_2 = true;
    }

    public static boolean c() {
        return a_2;
    }

    public static void d() {
        b_2 = true;
    }

    public static boolean e() {
        return b_2;
    }

    public static void f() {
        c_2 = true;
    }

    public static boolean g() {
        return c_2;
    }
}
