/*
 * Holds one mutable static token string that any code in the process can read or replace.
 */
package com.wellevex.push.manager;

public abstract class PushConfig {
    public static String token = "";
}
