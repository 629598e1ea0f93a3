/*
 * Vibration settings; validate resets out-of-range values to defaults, e.g. amplitude 300 becomes
 * -1 and duration 0 becomes 100.
 */
package com.wellevex.nosdk.bean

class VibrateParam {
    var duration = 100L //持续时间
    var amplitude = -1 //振幅：1 – 255 为有效值，0 无效，-1 为默认值

    fun validate() {
        if (amplitude < -1 || amplitude == 0 || amplitude > 255) {
            amplitude = -1
        }
        if(duration <= 0){
            duration = 100
        }
    }

}
