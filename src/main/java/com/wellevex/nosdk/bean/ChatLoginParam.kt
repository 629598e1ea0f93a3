/*
 * Holds one integer chat login setting, worldAllot, which defaults to zero.
 */
package com.wellevex.nosdk.bean

class ChatLoginParam {
    var worldAllot = 0
}
