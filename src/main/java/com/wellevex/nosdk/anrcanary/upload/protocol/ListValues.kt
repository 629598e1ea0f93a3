/*
 * Wraps a list under a values key, as the event's threads field uses it.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

class ListValues<T> {

    var values: List<T>? = null

}
