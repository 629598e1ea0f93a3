/*
 * Static helpers that read device storage and memory figures. Internal storage comes from the data
 * directory through StatFs, and external storage from the primary external directory, but only
 * while it is mounted. Total RAM comes from /proc/meminfo, free RAM from ActivityManager, and the
 * CPU hardware string from /proc/cpuinfo. Each storage size is the block count times the block
 * size, in bytes, and the external methods return -1 when the medium is not mounted.
 * formatFileSize turns any of these byte counts into a short string with a B, K, M or G suffix.
 */
package com.wellevex.ad.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /**
     * 判断SDCard是否存在
     */
    public static boolean externalStorageAvailable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 错误号
     */
    private static final int ERROR = -1;

    /**
     * 获取手机可用内存
     *
     * @return byte 单位
     */
    public static long getAvailableInternalStorageSize() {
        //获得内存状态
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        //获得每个block的size
        long blockSize = statFs.getBlockSize();
        //获得可供程序使用的Block 的数量
        long availableBlocks = statFs.getAvailableBlocks();
        // Both factors are long, so large volumes do not overflow int: 1,000,000 free blocks of
        // 4096 bytes give 4,096,000,000 bytes.
        long blockByteSize = availableBlocks * blockSize;
        return blockByteSize;
    }

    /**
     * 获取手机总内存
     *
     * @return byte 单位
     */
    public static long getTotalInternalStorageSize() {
        //获得内存状态
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        //获得每个block的size
        long blockSize = statFs.getBlockSize();
        //获得Block的数量
        long totalBlocks = statFs.getBlockCount();
        // Uses the file system's total block count rather than the available count, so the result
        // is the whole volume size.
        long blockByteSize = totalBlocks * blockSize;
        return blockByteSize;
    }


    /**
     * 获取sd卡的可用存储空间
     *
     * @return byte 单位
     */
    public static long getAvailableExternalStorageSize() {
        if (externalStorageAvailable()) {
            //获得sd卡的内存状态
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            //获得Sdcard上每个block的size
            long blockSize = statFs.getBlockSize();
            //获得可供程序使用的Block的数量
            long availableBlocks = statFs.getAvailableBlocks();
            //计算sd卡剩余空间的大小
            long blockByteSize = availableBlocks * blockSize;
            return blockByteSize;
        }
        // -1 stands for an absent or unmounted medium, and callers must test for it before
        // comparing or formatting.
        return ERROR;
    }

    /**
     * 获取sd卡的可用存储总空间
     *
     * @return byte 单位
     */
    public static long getTotalExternalStorageSize() {
        if (externalStorageAvailable()) {
            //获得sd卡的内存状态
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            //获得Sdcard上每个block的size
            long blockSize = statFs.getBlockSize();
            //获得Block的数量
            long totalBlocks = statFs.getBlockCount();
            //计算sd卡总空间的大小
            long totalByteSize = totalBlocks * blockSize;
            return totalByteSize;
        }
        return ERROR;
    }

    /**
     * 获取总内存
     *
     * @return 总内存 byte为单位
     */
    public static long getTotalMemorySize() {
        // Stays 0 if the file cannot be read, so in that case the method returns 0 bytes.
        int result = 0;
        FileReader fileReader;
        try {
            fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 2048);
            String line = bufferedReader.readLine();
            int begin = line.indexOf("MemTotal:");
            line = line.substring(begin);
            bufferedReader.close();
            // Only the first line is read, which in /proc/meminfo is the MemTotal entry. Stripping
            // every non-digit run turns "MemTotal: 3844568 kB" into 3844568, and the later
            // multiply by 1024L widens to long, giving 3,936,837,632 bytes.
            result = Integer.parseInt(line.replaceAll("\\D+", ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        //获得系统总内存，单位是KB，乘以1024转换为Byte
        return result * 1024L;
    }

    /**
     * 获取当前可用内存大小
     *
     * @param context
     * @return 当前可用内存 byte为单位
     */
    public static long getAvailableMemory(Context context) {
        // getMemoryInfo fills the MemoryInfo passed to it, and availMem is the system-wide free
        // memory in bytes.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        //返回当前系统的可用内存
        return memoryInfo.availMem;
    }


    /**
     * 获取CPU名字
     */
    public static String getCpuName() {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            // Scans line by line and returns on the first match. It returns null when no line
            // matches or the file cannot be read.
            while (true) {
                String s = bufferedReader.readLine();
                if (s == null) {
                    break;
                }
                // The contains test only picks candidates: a line such as "Hardware\t: XYZ" yields
                // "XYZ", while a line without a colon fails find and the scan goes on.
                if (s.contains("Hardware")) {
                    Pattern pattern = Pattern.compile("Hardware\\s*:\\s*(.*)", Pattern.MULTILINE);
                    Matcher matcher = pattern.matcher(s);
                    if (matcher.find()) {
                        bufferedReader.close();
                        return matcher.group(1).toString();
                    }
                }
            }
            bufferedReader.close();
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 单位转换
     */
    private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
    /**
     * Shared formatters: "#0" rounds to a whole number, and "#0.#" keeps at most one decimal.
     */
    private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

    /**
     * 文件大小转换 .自动转换
     *
     * @param size      需转换的大小
     * @param isInteger 是否返回整形单位
     */
    public static String formatFileSize(long size, boolean isInteger) {
        DecimalFormat df = null;
        String result;
        if (isInteger) {
            df = fileIntegerFormat;
        } else {
            df = fileDecimalFormat;
        }
        // The thresholds are 1024, 1024² and 1024³. For example, 1536 gives "1.5K", or "2K" with
        // isInteger because of half-even rounding, and the -1 error value prints as "-1B".
        if (size < 1024) {
            result = df.format((double) size) + "B";
        } else if (size < 1048576) {
            result = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            result = df.format((double) size / 1048576) + "M";
        } else {
            result = df.format((double) size / 1073741824) + "G";
        }
        return result;
    }


}
