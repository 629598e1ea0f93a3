package com.netease.leihuo.tracker.c.b;

/**
 * A table of the tracker database: its name and its column definitions.
 */
public abstract class b {

    public abstract String a();

    public abstract String b();
}
