/*
 * Achievement step record whose fields fastjson binds to the JSON keys "id" and "step" instead of
 * the property names.
 */
package com.wellevex.nosdk.bean

import com.alibaba.fastjson.annotation.JSONField

class GooglePlayGamesAchievementStep {
    @JSONField(name = "id")
    var achievementId = ""

    @JSONField(name = "step")
    var achievementStep = 0

    override fun toString(): String {
        return "GooglePlayGamesAchievementStep(achievementId='$achievementId', achievementStep=$achievementStep)"
    }
}
