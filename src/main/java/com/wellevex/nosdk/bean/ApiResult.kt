/*
 * Holds the outcome of a call: success flag, numeric code, message and a typed payload, with
 * isSuccess reading and writing the same success field.
 */
package com.wellevex.nosdk.bean

class ApiResult<T> {
    var success = false
    @set:JvmName("setIsSuccess")
    var isSuccess by this::success
    var code = 0
    var message: String? = ""
    var data: T? = null
}
