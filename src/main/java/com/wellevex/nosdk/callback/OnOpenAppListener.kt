/*
 * Delivers SDK data to the game after the app has been launched.
 */
package com.wellevex.nosdk.callback

import com.wellevex.nosdk.bean.OpenAppData

interface OnOpenAppListener {
    /**
     * 拉起App游戏程序后,获取Sdk的数据
     */
    fun onOpenAppData(data: OpenAppData)
}
