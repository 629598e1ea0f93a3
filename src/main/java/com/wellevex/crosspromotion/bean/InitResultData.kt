/*
 * Holds the gameSwitch value from SDK initialization, 0 until set.
 */
package com.wellevex.crosspromotion.bean

/** SDK 初始化结果数据 */
class InitResultData {
    var gameSwitch: Int = 0

    override fun toString(): String {
        return "InitResultData(gameSwitch=$gameSwitch)"
    }
}
