/*
 * Receives the outcome of an age-gate check as a single CheckAgeGateResult object.
 */
package com.wellevex.nosdk.callback

import com.wellevex.nosdk.bean.CheckAgeGateResult

interface OnCheckAgeGateListener {
    /**
     * AgeGate检验结构
     * @param checkAgeGateResult
     */
    fun onCheckResult(checkAgeGateResult: CheckAgeGateResult)
}
