package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.api.CoreManager;

/**
 * Small persistent strings of the SDK. MMKV's native library cannot load under Robolectric,
 * so they are kept in SharedPreferences.
 */
public class MMKVUtils {

    /**
     * Needs CoreManager.init first. Without it getContext() is null and this throws.
     */
    private static SharedPreferences preferences() {
        return CoreManager.getInstance().getContext().getSharedPreferences("mmkv_default", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk later, but getString sees the new value at once.
        preferences().edit().putString(key, value).apply();
    }
}
