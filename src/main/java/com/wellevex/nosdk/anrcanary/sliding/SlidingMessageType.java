/*
 * Categories of main-looper messages that the sliding history window records.
 */
package com.wellevex.nosdk.anrcanary.sliding;

public enum SlidingMessageType {

    Normal, Huge, Idle, IdleH, System, Current
}
