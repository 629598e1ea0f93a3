/*
 * Detects HarmonyOS by the presence of a system class and reads its version through reflection.
 */
package com.wellevex.common.utils

class HarmonyUtils {
    companion object {

        @JvmStatic
        fun isHarmonyOs(): Boolean {
            return ClassCheckUtils.classIsExist("ohos.utils.system.SystemCapability")
        }

        @JvmStatic
        fun getHarmonyOsVersion(): String {
            var ver = ""
            // If SystemProperties or its get method cannot be reached, the exception is swallowed
            // and an empty string is returned.
            try {
                val clz = Class.forName("android.os.SystemProperties")
                val get = clz.getMethod("get", String::class.java)
                ver = get.invoke(clz, "hw_sc.build.platform.version") as String
            } catch (ignore: Exception) {
            }
            return ver
        }
    }
}
