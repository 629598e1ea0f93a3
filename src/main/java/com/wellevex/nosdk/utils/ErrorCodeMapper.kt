/*
 * Translates four specific error codes into internal ones and returns every other code unchanged,
 * so 310016 becomes 10033 while 500 stays 500.
 */
package com.wellevex.nosdk.utils

class ErrorCodeMapper {
    companion object {
        /**
         * 将特定错误码映射为内部定义的标准错误码。
         *
         * @param code 原始错误码
         * @return 映射后的内部错误码
         */
        fun mapErrorCode(code: Int): Int {
            return when (code) {
                310013 -> 10031
                310016 -> 10033
                310017 -> 10034
                310018 -> 10035
                else -> code
            }
        }
    }
}
