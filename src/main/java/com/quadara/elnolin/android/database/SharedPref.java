/*
 * Static helpers that read and write strings and string sets in the private preferences file named
 * by NAME. Each call fetches the preferences again from the given context.
 */
package com.quadara.elnolin.android.database;

import android.content.Context;

import java.util.Set;

/**
 * The SDK's key-value store, one private preferences file. A key never written reads as null.
 */
public class SharedPref {
    private static final String NAME = "elnolin_sdk";

    public static String read(String key, Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void write(String key, String value, Context context) {
        // commit writes synchronously and blocks until the write is done, so a read made right
        // after this call sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void remove(String key, Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * This stores a set, and read returns null for a key that holds only a set.
     */
    public static void putStringSet(Context context, String key, Set<String> values) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putStringSet(key, values).commit();
    }
}
