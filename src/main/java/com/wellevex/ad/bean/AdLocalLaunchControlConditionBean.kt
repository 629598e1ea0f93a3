/*
 * One condition group id with its countries, device models and a memory range from memoryLeft to
 * memoryRight.
 */
package com.wellevex.ad.bean

class AdLocalLaunchControlConditionBean {
    //条件组Id
    var conditionGroup = ""

    //国家
    var country: MutableList<String>? = null

    //机型
    var deviceModel: MutableList<String>? = null

    //设备内存区间最小值
    var memoryLeft: Float? = null

    //设备内存区间最大值
    var memoryRight: Float? = null
}
