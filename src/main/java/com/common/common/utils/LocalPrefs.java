/*
 * A thin read-only view over the engine's Cocos2dxPrefsFile preferences. getInstance makes a new
 * wrapper on each call, while Android returns the same SharedPreferences object for the same name.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values the game engine keeps itself (the engine's own preferences file), read by the
 * framework for engine-kept counters and by older versions' data.
 */
public class LocalPrefs {
    private final SharedPreferences prefs;

    private LocalPrefs(Context context) {
        prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static LocalPrefs getInstance(Context context) {
        return new LocalPrefs(context);
    }

    public int getIntValue(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
