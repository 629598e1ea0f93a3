/*
 * Pairs the local launch control condition list with its result list.
 */
package com.wellevex.ad.bean

class AdLocalLaunchControlBean {
    //条件组
    var conditionGroup: MutableList<AdLocalLaunchControlConditionBean>? = null

    //结果组
    var resultGroup: MutableList<AdLocalLaunchControlResultBean>? = null
}
