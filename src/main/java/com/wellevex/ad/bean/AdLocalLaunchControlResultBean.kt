/*
 * For one condition group id, lists strings under max, admob and levelPlay.
 */
package com.wellevex.ad.bean

class AdLocalLaunchControlResultBean {

    //条件组ID
    var conditionGroup = ""

    var max: MutableList<String>? = null
    var admob: MutableList<String>? = null
    var levelPlay: MutableList<String>? = null

}
