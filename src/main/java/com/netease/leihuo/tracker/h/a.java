package com.netease.leihuo.tracker.h;

import com.netease.leihuo.tracker.TrackerCallback;

/**
 * The callback of the full-screen ad being shown; AdActivity reads it at each event.
 */
public class a {

    public static volatile TrackerCallback a;
}
