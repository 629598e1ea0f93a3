/*
 * A TimerTask that, on each run, reads this process's memory and CPU load from Linux /proc files
 * and stores them in DebugTools.instance as memoryStr and cpuUsage. CPU usage is a change between
 * consecutive runs. The first run only records baseline tick counts and reports 0. Later runs
 * compare with the previous sample, then make the new sample the baseline. Any exception,
 * including a parse failure, sets cpuUsage to -1.
 */
package com.netease.xcbw.qa;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimerTask;

class TaskGetInfos extends TimerTask {
    /**
     * The *1 fields hold the previous sample and the *2 fields the current one, both in clock
     * ticks.
     */
    private long totalcputime1 = 0;
    private long appcputime1 = 0;
    private long totalcputime2 = 0;
    private long appcputime2 = 0;

    private int getCpuUsage() throws Exception
    {
        int result = 0;
        int cpunum = Runtime.getRuntime().availableProcessors();
        // A zero total means no baseline has been taken yet.
        if (totalcputime1 == 0)
        {
            totalcputime1 = getTotalCpuTime();
            appcputime1 = getAppCpuTime();
        }
        else
        {
            totalcputime2 = getTotalCpuTime();
            appcputime2 = getAppCpuTime();
            Log.e("getCpuUsage", Long.toString(appcputime2) + " " + Long.toString(appcputime1) + " " + Long.toString(totalcputime2) + " " + Long.toString(totalcputime1));
            // The /proc/stat total covers all CPUs, so multiplying by cpunum gives a percentage of
            // one core. For example, app +50 and total +1000 ticks with 4 CPUs gives 100*50*4/1000
            // = 20. A zero total change throws ArithmeticException, which run turns into -1.
            result = (int) (100 * (appcputime2 - appcputime1) * cpunum / (totalcputime2 - totalcputime1));
            totalcputime1 = totalcputime2;
            appcputime1 = appcputime2;
        }
        return result;
    }

    private static long getAppCpuTime()
    {
        String[] cpuInfos = null;
        try
        {
            Log.e("getAppCpuTime", "/proc/" + android.os.Process.myPid() + "/stat");
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/" + android.os.Process.myPid() + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            Log.e("getAppCpuTime", load);
            cpuInfos = load.split(" +");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // After splitting on runs of spaces, indices 13 to 16 are utime, stime, cutime and cstime.
        // If the read failed, cpuInfos is null and the exception reaches run.
        return Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
    }

    private static long getTotalCpuTime()
    {
        String[] cpuInfos = null;
        try
        {
            Log.e("getUpTime", "/proc/stat");
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            Log.e("getUpTime", load);
            cpuInfos = load.split(" +");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The first line is the aggregate "cpu" row. The " +" split absorbs its double space, so
        // indices 1 to 7 are user, nice, system, idle, iowait, irq and softirq.
        return Long.parseLong(cpuInfos[1]) + Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3])
                + Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[6])
                + Long.parseLong(cpuInfos[7]);
    }

    private String getMemory()
    {
        String[] mems = null;
        try
        {
            Log.e("getMemory", "/proc/" + android.os.Process.myPid() + "/statm");
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/statm")), 1000);
            String local = localBufferedReader.readLine();
            localBufferedReader.close();
            Log.e("getMemory", local);
            mems = local.split(" ");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The second statm field is resident pages. It is treated as 4 KiB per page and truncated
        // to MB, so 51200 pages gives "200MB".
        return Long.toString(Long.parseLong(mems[1]) * 4 / 1024) + "MB";
    }

    public void run() {
        try
        {
            // memoryStr is assigned first. If getMemory throws, it keeps its previous value while
            // cpuUsage becomes -1.
            DebugTools.instance.memoryStr = getMemory(); // in MB
            DebugTools.instance.cpuUsage = getCpuUsage();
        }
        catch (Exception ex)
        {
            DebugTools.instance.cpuUsage = -1;
        }
    }
}
