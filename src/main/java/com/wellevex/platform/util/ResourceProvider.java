/*
 * Lazily created singleton that looks up string resources by id through MultiLanguageUtils, so
 * callers pass no Context.
 */
package com.wellevex.platform.util;

import com.wellevex.common.utils.MultiLanguageUtils;

public class ResourceProvider {
    private static ResourceProvider instance;

    private ResourceProvider() {

    }

    public static ResourceProvider getInstance() {
        // The check is repeated inside the lock so that two threads racing here create only one
        // instance.
        if (instance == null) {
            synchronized (ResourceProvider.class) {
                if (instance == null) {
                    instance = new ResourceProvider();
                }
            }
        }

        return instance;
    }

    public String getString(int id) {
        return MultiLanguageUtils.getString(id);
    }
}
