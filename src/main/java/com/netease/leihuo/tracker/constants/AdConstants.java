/*
 * Integer constants for ad orientation (0 none, 1 landscape, 2 portrait) and for ad type (1 reward
 * video, 2 screen video, 3 image).
 */
package com.netease.leihuo.tracker.constants;

public class AdConstants {

    public final static int NO_ORIENTATION = 0;
    public final static int LANDSCAPE_ORIENTATION = 1;
    public final static int PORTRAIT_ORIENTATION = 2;

    public static final int TYPE_REWARD_VIDEO = 0x01;
    public static final int TYPE_SCREEN_VIDEO = 0x02;
    public static final int TYPE_IMAGE = 0x03;
}
