/*
 * Splits a thread-dump trace, fed one line at a time, into per-thread blocks. A line matching the
 * header pattern opens a block and fills in name, priority, id and state. The lines that follow
 * are appended until a blank line closes the block into the list, with id-1 blocks put first.
 */
package com.wellevex.nosdk.anrcanary.util;

import j$.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 trc 文件
 */
public class AnrTracerStackDetector {

    private static final String TAG = "AnrCanary.AnrTracerStackDetector";

    private final StringBuilder currentInfo = new StringBuilder();
    /**
     * For a header such as "main" prio=5 tid=1 Runnable, the groups give main, 5, 1 and the last
     * whitespace-separated token, Runnable.
     */
    private final Pattern threadPattern = Pattern.compile(".*\"(.*)\".*prio=(\\d+).*tid=(\\d+).*\\s(.*)");
    private final List<ThreadNode> nodesList = new ArrayList<>();

    /**
     * True while lines belong to an open block; while false, lines that are neither blank nor a
     * header are dropped.
     */
    private boolean threadInfoBegin = false;
    private ThreadNode currentThreadInfo = new ThreadNode();

    /**
     * 逐行解析
     */
    public void parseLine(String line) {
        if (line.isEmpty()) {
            threadInfoBegin = false;
            if (this.currentInfo.length() > 0) {
                currentThreadInfo.info = currentInfo.toString();
                if (currentThreadInfo.threadId == 1) {
                    // Each id-1 block is inserted at index 0, so a later one pushes an earlier one
                    // to second place.
                    nodesList.add(0, currentThreadInfo); //主线程放在第一位
                } else {
                    nodesList.add(currentThreadInfo);
                }
                currentThreadInfo = new ThreadNode();
                this.currentInfo.setLength(0);
            }
        } else if (!threadInfoBegin) {
            Matcher matcher = threadPattern.matcher(line);
            if (matcher.find()) {
                threadInfoBegin = true;
                this.currentInfo.setLength(0);
                currentInfo.append(line).append('\n');
                try {
                    currentThreadInfo.name = Objects.requireNonNull(matcher.group(1));
                    currentThreadInfo.priority = Integer.parseInt(Objects.requireNonNull(matcher.group(2)));
                    currentThreadInfo.threadId = Integer.parseInt(Objects.requireNonNull(matcher.group(3)));
                    currentThreadInfo.state = Objects.requireNonNull(matcher.group(4));
                } catch (Exception e) {
                    // On a parse failure the node keeps the fields set before it and is still
                    // added when the block closes.
                    AnrLog.e(TAG, e.toString());
                }
            }
        } else {
            currentInfo.append(line).append('\n');
        }
    }

    /**
     * Returns the live list, which keeps changing with further parseLine calls.
     */
    public List<ThreadNode> getNodesList() {
        return nodesList;
    }

    /**
     * 线程信息
     */
    public static class ThreadNode {
        public String name;
        public String state;
        public int priority;
        public int threadId;
        public String info;
    }
}
