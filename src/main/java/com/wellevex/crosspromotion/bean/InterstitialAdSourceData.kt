/*
 * Holds one interstitial ad's display settings read from a JSON object. The superclass reads its
 * fields first, then this class reads the top-level ad fields, then the image URLs and frame
 * layout from a nested "template" JSON string. The template step sits in a try block, so a missing
 * or malformed template leaves those fields as they were while the top-level fields stay set.
 * showCountDown combines two of the parsed values.
 */
package com.wellevex.crosspromotion.bean

import org.json.JSONObject

class InterstitialAdSourceData : BaseAdSourceData() {
    /**
     * adsType	展示类型
     */
    var displayType: Int = 1

    /**
     * adsUrl	广告物料
     */
    var displaySource: String = ""

    /**
     * adsStyle	广告物料样式
     */
    var adOrientationStyle: Int = -1

    //插屏广告关闭按钮样式
    var adCloseButtonImgUrl: String = ""

    //插屏广告下载按钮样式
    var adDownloadButtonImgUrl: String = ""

    //插屏广告边框
    var adBoxFrameImgUrl: String = ""

    //插屏广告更多游戏按钮样式
    var adMoreGamesButtonImgUrl: String = ""

    //插屏广告更多游戏跳转链接
    var adMoreGamesJumpUrl: String = ""

    /**
     * closeDelay	关闭广告的倒计时时长
     */
    var closeDelay: Long = 0

    /**
     * needCountdown	是否显示关闭倒计时功能
     */
    private var needCountDown: Int = 0

    var adFrameLayout: InterstitialAdLayout = InterstitialAdLayout()

    /**
     * optInt and optLong return 0 for absent keys, so a missing "adsType" gives displayType 0
     * instead of its default 1, and a missing "adsStyle" gives -1 turning into 0.
     */
    override fun readFromJsonData(data: JSONObject) {
        super.readFromJsonData(data)
        displayType = data.optInt("adsType")
        displaySource = data.optString("adsUrl")
        adOrientationStyle = data.optInt("adsStyle")
        closeDelay = data.optLong("closeDelay")
        needCountDown = data.optInt("needCountdown")
        try {
            // An absent "template" key yields an empty string, which the JSONObject constructor
            // rejects, so control jumps to the catch block before any image URL is assigned.
            val template = JSONObject(data.optString("template"))
            adCloseButtonImgUrl = template.optString("closeButton","")
            adDownloadButtonImgUrl = template.optString("downloadButton", "")
            adBoxFrameImgUrl = template.optString("frame", "")
            adMoreGamesButtonImgUrl = template.optString("moreGamesButton", "")
            adMoreGamesJumpUrl = template.optString("moreGamesUrl", "")
            // This runs after the image URLs are set, so if "framePosition" fails to parse, those
            // URLs are kept and adFrameLayout is left unchanged.
            val layout = JSONObject(template.optString("framePosition", ""))
            adFrameLayout.readFromJsonData(layout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both conditions must hold: needCountdown 1 with closeDelay 0 gives false, and needCountdown
     * 2 with closeDelay 5 also gives false.
     */
    fun showCountDown(): Boolean {
        return needCountDown == 1 && closeDelay > 0
    }

    /**
     * Prints the private needCountDown and leaves out adFrameLayout, then appends the superclass
     * text.
     */
    override fun toString(): String {
        return "InterstitialAdSourceData(" +
                "displayType=$displayType, " +
                "displaySource='$displaySource', " +
                "adOrientationStyle=$adOrientationStyle, " +
                "adCloseButtonImgUrl='$adCloseButtonImgUrl'" +
                ", adDownloadButtonImgUrl='$adDownloadButtonImgUrl'" +
                ", adBoxFrameImgUrl='$adBoxFrameImgUrl'" +
                ", adMoreGamesButtonImgUrl='$adMoreGamesButtonImgUrl'" +
                ", adMoreGamesJumpUrl='$adMoreGamesJumpUrl'" +
                ", closeDelay=$closeDelay" +
                ", needCountDown=$needCountDown" +
                "): " + super.toString()
    }
}
