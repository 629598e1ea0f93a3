/*
 * Receives the outcome of the personal-information policy consent prompt.
 */
package com.wellevex.nosdk.callback

import com.wellevex.nosdk.bean.PopBoxBean

interface OnAgreePrivacyListener {
    /**
     * 是否同意个人信息保护政策回调
     * @param popBoxBean
     */
    fun onAgree(popBoxBean: PopBoxBean?)
}
