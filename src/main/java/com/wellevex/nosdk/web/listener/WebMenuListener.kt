/*
 * Single callback with no arguments, invoked through onAction.
 */
package com.wellevex.nosdk.web.listener

interface WebMenuListener {
    fun onAction()
}
