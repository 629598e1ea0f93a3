package com.wellevex.nosdk.anrcanary.util;

import java.lang.reflect.Field;

/**
 * Reads a declared field of a class from an instance, whatever its access.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    public static Object get(Class<?> clazz, String fieldName, Object instance) throws Exception {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(instance);
    }
}
