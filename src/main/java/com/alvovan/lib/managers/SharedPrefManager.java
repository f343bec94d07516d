/*
 * Stores the library's boolean flags in one private preferences file, reached through a shared
 * instance that init sets up. Writes use apply, so they are saved in the background.
 */
package com.alvovan.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's values kept in shared preferences, keyed by SharedPrefKey values.
 */
public class SharedPrefManager {

    private static SharedPrefManager sInstance;

    private final SharedPreferences mPreferences;

    private SharedPrefManager(Context context) {
        mPreferences = context.getSharedPreferences("alvovan", Context.MODE_PRIVATE);
    }

    /**
     * Each call replaces the instance, and getInstance returns null until the first call.
     */
    public static SharedPrefManager init(Context context) {
        sInstance = new SharedPrefManager(context);
        return sInstance;
    }

    public static SharedPrefManager getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String key) {
        // Keys that were never written read as false.
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
