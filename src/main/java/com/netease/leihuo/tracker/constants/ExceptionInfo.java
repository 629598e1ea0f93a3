/*
 * String reasons for having no ad data or for a failed preload.
 */
package com.netease.leihuo.tracker.constants;

public class ExceptionInfo {

    //no ad data
    public static final String NO_AD_DATA = "no_ad_data";

    //预加载失败
    public static final String PRELOAD_FAILED = "preload_failed";
}
