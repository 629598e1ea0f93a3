/*
 * Reads device storage and memory sizes and formats byte counts for display. Storage getters
 * multiply StatFs block counts by block size for the data directory or external storage, the
 * external ones returning ERROR when it is not mounted. Memory comes from /proc/meminfo or
 * ActivityManager, the CPU name from /proc/cpuinfo, and formatFileSize turns any byte count into a
 * short string.
 */
package com.wellevex.common.utils;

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

public class FileSizeUtils {
    /**
     * Returned by the external storage getters when externalStorageAvailable is false.
     */
    private static final int ERROR = -1;

    /**
     * Shared by all formatFileSize calls; "#0" prints whole numbers and "#0.#" keeps at most one
     * decimal.
     */
    private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
    private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

    /**
     * check SDCard exist
     *
     * @return : true / false
     */
    public static boolean externalStorageAvailable() {
        // Only the mounted state counts; a read-only mount reports false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * info of internal storage memory
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableInternalStorageSize() {
        // Uses the deprecated int-returning StatFs getters, hence the suppression.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both counts are held in longs, so the product is 64-bit: 1,000,000 free blocks of 4096
        // bytes give 4,096,000,000 without overflow.
        return availableBlocks * blockSize;
    }

    /**
     * info of internal storage memory
     */
    @SuppressWarnings("deprecation")
    public static long getTotalInternalStorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * info of SD card memory
     *
     * @return : -1 , get info error
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalStorageSize() {
        if (externalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * info of SD card memory
     *
     * @return : -1 , get info error
     */
    @SuppressWarnings("deprecation")
    public static long getTotalExternalStorageSize() {
        if (externalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * info of system memory
     *
     * @param context : app context
     * @return : memory size (Byte)
     */
    public static long getTotalMemorySize(Context context) {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String memTotalLine;
        String memTotalDigits;
        long initialMemory = 0;
        try {
            FileReader localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 2048);
            // Expects MemTotal on the first line in kB: "MemTotal: 3809284 kB" keeps the digits
            // 3809284, which are then multiplied by 1024 to get bytes.
            memTotalLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            memTotalLine = memTotalLine.substring(memTotalLine.indexOf("MemTotal:"));
            localBufferedReader.close();
            memTotalDigits = memTotalLine.replaceAll("\\D+", "");
            initialMemory = Integer.parseInt(memTotalDigits) * 1024L;// 获得系统总内存
        } catch (IOException e) {
            e.printStackTrace();
        }
        return initialMemory;
    }

    /**
     * info of system memory
     *
     * @param context : app context
     * @return : memory size (Byte)
     */
    public static long getAvailableMemory(Context context) {
        // availMem is the free memory in bytes as ActivityManager reports it.
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    /**
     * 获取CPU名字
     */
    public static String getCpuName() {
        BufferedReader bufferedReader = null;
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            String temp;
            // Returns the text after the colon on the first line containing Hardware, so "Hardware
            // : XYZ" gives "XYZ"; null when no line matches or the file cannot be read.
            while ((temp = bufferedReader.readLine()) != null) {
                if (temp.contains("Hardware")) {
                    Pattern pattern = Pattern.compile("Hardware\\s*:\\s*(.*)", Pattern.MULTILINE);
                    Matcher matcher = pattern.matcher(temp);
                    if (matcher.find()) {
                        bufferedReader.close();
                        return matcher.group(1);
                    }
                }
            }
            bufferedReader.close();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * isRound picks the whole-number format, otherwise one decimal at most: 1536 bytes give
     * "1.5K", or "2K" when rounded. G is the largest unit, so bigger sizes still print in G.
     */
    public static String formatFileSize(long sizeByte, boolean isRound) {
        DecimalFormat fileFormat;
        if(isRound) {
            fileFormat = fileIntegerFormat;
        } else {
            fileFormat = fileDecimalFormat;
        }

        // Units step by 1024. Sizes below 1024, zero and negative ones too, print in B.
        if (sizeByte < 1024) {
            return fileFormat.format((double) sizeByte) + "B";
        } else if (sizeByte < 1024 * 1024) {
            return fileFormat.format((double) sizeByte / 1024) + "K";
        } else if (sizeByte < 1024 * 1024 * 1024) {
            // 1024 * 1024 * 1024 is 1,073,741,824, still within int range, so these constants do
            // not overflow.
            return fileFormat.format((double) sizeByte / (1024 * 1024)) + "M";
        } else {
            return fileFormat.format((double) sizeByte / (1024 * 1024 * 1024)) + "G";
        }
    }
}
