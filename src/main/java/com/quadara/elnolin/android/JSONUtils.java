/*
 * Wraps one shared Gson instance that turns JSON text into an object or a typed list, and turns
 * objects back into JSON.
 */
package com.quadara.elnolin.android;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads the JSON that the SDK caches. Text that is not valid JSON gives null.
 */
public class JSONUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        try {
            // getParameterized builds the type List<type> at runtime, so Gson creates elements of
            // the given class rather than generic maps.
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
