/*
 * Plain stand-in for the web-view plugin's event names that its animation listeners P and Q report.
 */
package com.dralanix.uniwebview.internal.obfuscated;

public enum p2 {
    AnimateToFinished,
    ShowTransitionFinished,
    HideTransitionFinished
}
