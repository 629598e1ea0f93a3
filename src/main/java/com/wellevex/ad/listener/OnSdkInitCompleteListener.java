package com.wellevex.ad.listener;

import com.wellevex.ad.bean.InitResult;

/**
 * SDK Init Complete listener
 *
 */

public interface OnSdkInitCompleteListener {
    int NOT_SUPPORT = -123000;
    /**
     * Derived from NOT_SUPPORT, so MEDIATION_DISABLE is -123001; the two codes stay adjacent.
     */
    int MEDIATION_DISABLE = NOT_SUPPORT - 1;

    /**
     * Init completed callback
     */
    void onCompleted(InitResult result);

    /**
     * Init failed callback
     *
     * @param result return result
     * @param code   error code
     * @param msg    error message
     */
    void onFailed(InitResult result, int code, String msg);
}
