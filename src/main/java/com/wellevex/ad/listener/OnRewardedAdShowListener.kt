/*
 * Extends the shared full-screen callbacks with video start, video completion and reward events;
 * only the reward callback takes a nullable ad and a nullable reward item.
 */
package com.wellevex.ad.listener

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexRewardItem

interface OnRewardedAdShowListener : OnFullScreenContentCallback {

    /**
     * 开始播放视频
     */
    fun onRewardedVideoStarted(adData: AdData)

    /**
     * 播放视频播放完成
     */
    fun onRewardedVideoCompleted(adData: AdData)

    /**
     * 触发奖励
     *
     * @param rewardItem 奖励
     */
    fun onUserEarnedReward(adData: AdData?, rewardItem: WellevexRewardItem?)
}
