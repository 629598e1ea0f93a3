/*
 * Singleton holding CPU and memory readings for debug use. Its constructor starts a Timer that
 * runs TaskGetInfos at once and then every 1000 ms. The getters return the fields, which start at
 * -1.
 */
package com.netease.xcbw.qa;

import java.util.Timer;

//! debug情况下用的，获得CPU和内存

public class DebugTools {

    /** singleton */
    static public DebugTools instance = new DebugTools();

    public DebugTools()
    {
        timer = new Timer();
        timer.schedule(new TaskGetInfos(), 0, 1000);
    }
    private Timer timer = null;

    String memoryStr = "-1MB";
    int cpuUsage = -1;

    static public int GetUsedCPU()
    {
        return instance.cpuUsage;
    }

    static public String GetUsedMemory()
    {
        return instance.memoryStr;
    }


}
