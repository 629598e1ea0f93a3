/*
 * Callback contract that hands a captured stack trace string to its implementer.
 */
package com.wellevex.nosdk.anrcanary.listener;

public interface IdleHandlerCallback {

    void onCallbackMessage(String stackTrace);
}
