/*
 * Serializes an object to JSON by reflection over the fields its own class declares, private ones
 * included; b builds the JSONObject and a turns it into a string. Inherited fields are not read,
 * since getDeclaredFields covers just the object's own class, and a null object gives an empty
 * object.
 */
package com.netease.leihuo.tracker.c.e;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Writes the fields marked with c.a.a to JSON.
 */
public class a {

    public static String a(Object object) {
        return b(object).toString();
    }

    public static JSONObject b(Object object) {
        JSONObject json = new JSONObject();
        if (object == null) {
            return json;
        }
        for (Field field : object.getClass().getDeclaredFields()) {
            com.netease.leihuo.tracker.c.a.a mark = field.getAnnotation(com.netease.leihuo.tracker.c.a.a.class);
            if (mark == null || mark.b()) {
                continue;
            }
            try {
                field.setAccessible(true);
                // An empty key falls back to the field name; wrap turns null into JSONObject.NULL,
                // and a field that throws is logged and left out.
                String key = mark.a().length() == 0 ? field.getName() : mark.a();
                json.put(key, JSONObject.wrap(field.get(object)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
