/*
 * Stores and reads long values in one private preferences file.
 */
package com.torlavio.sdk.utils;

import android.content.Context;

public class StoreUtils {
    private static final String FILE_NAME = "marsdk_store";

    public static void putlong(Context context, String key, long value) {
        // apply writes to disk in the background, but a read made right after it in the same
        // process already sees the new value.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }
}
