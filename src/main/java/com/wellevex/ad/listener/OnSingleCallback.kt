/*
 * A one-method callback that receives a possibly null result.
 */
package com.wellevex.ad.listener

interface OnSingleCallback<T> {
    fun callback(data: T?)
}
