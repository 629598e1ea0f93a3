/*
 * Delivers extra deep-link parameters caught while the app was backgrounded or not started.
 */
package com.wellevex.nosdk.callback

import com.wellevex.nosdk.bean.DeepLinkData

interface OnDeepLinkListener {
    /**
     * 在后台或者未启动时,获取到DeepLink数据的回调
     * @param data DeepLink带过来额外参数
     */
    fun onCatchDeepLinkData(data: DeepLinkData)
}
