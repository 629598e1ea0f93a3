/*
 * Exposes one permission name string as a nested compile-time constant.
 */
package com.drarotia.uno;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "unity.Netease.UNO.permission.C2D_MESSAGE";
    }
}
