/*
 * Integer result codes for operations: 0 success, 1 failure, 2 still running.
 */
package com.netease.leihuo.tracker.constants;

/**
 * 提供给开发者对每次操作的结果进行返回
 */
public class BusinessCode {

    public static final int NO_ERROR  = 0; // 无异常，回调正常执行完成
    public static final int FAILED    = 1; // 回调执行异常
    public static final int RUNNING   = 2; // 回调正在执行
}
