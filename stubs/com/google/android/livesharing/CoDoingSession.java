/*
 * Plain stand-in for Meet's co-doing session (Meet is a host program, not rebuilt); the project only
 * holds it.
 */
package com.google.android.livesharing;

public interface CoDoingSession {
}
