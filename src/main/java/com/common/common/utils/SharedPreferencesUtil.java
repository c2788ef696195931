/*
 * Every getter reads the raw value from the file's whole map and converts it through ObjectUtil,
 * so a value written by one setter can be read by another getter. Setters write with a typed put
 * and apply(). Overloads without a Context use AppContext.curApp(). The tag methods use the tag
 * itself as the file name, so they never touch common_prefs.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.AppContext;

/**
 * The framework's key-value store: one file for the app, and a file per tag. A value reads back
 * under any type it converts to, whatever type it was written with.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "common_prefs";
    /**
     * Created eagerly and holds no state, since every call looks the file up again by name.
     */
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Going through getAll() rather than a typed getter avoids the ClassCastException a typed
     * getter throws when the stored type differs. The result is null when the key is absent.
     */
    private static Object read(Context context, String name, String key) {
        return prefs(context, name).getAll().get(key);
    }

    public String getString(Context context, String key, String defValue) {
        // Unlike the number getters, there is no null check here, so the raw value, possibly null,
        // goes straight to ObjectToStringDef together with the default.
        return ObjectUtil.ObjectToStringDef(read(context, PREFS_NAME, key), defValue);
    }

    public String getString(String key, String defValue) {
        return getString(AppContext.curApp(), key, defValue);
    }

    public void setString(Context context, String key, String value) {
        // apply() updates the in-memory map at once and writes to disk later, so a read right
        // after sees the new value.
        prefs(context, PREFS_NAME).edit().putString(key, value).apply();
    }

    public void setString(String key, String value) {
        setString(AppContext.curApp(), key, value);
    }

    public int getInt(Context context, String key, int defValue) {
        Object value = read(context, PREFS_NAME, key);
        // An absent key returns defValue before any conversion. Otherwise even a value stored by
        // setString goes to ObjectToIntDef with the same default.
        return value == null ? defValue : ObjectUtil.ObjectToIntDef(value, defValue);
    }

    public int getInt(String key, int defValue) {
        return getInt(AppContext.curApp(), key, defValue);
    }

    public void setInt(Context context, String key, int value) {
        prefs(context, PREFS_NAME).edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        setInt(AppContext.curApp(), key, value);
    }

    public long getLong(Context context, String key, long defValue) {
        Object value = read(context, PREFS_NAME, key);
        return value == null ? defValue : ObjectUtil.ObjectToLongDef(value, defValue);
    }

    public long getLong(String key, long defValue) {
        return getLong(AppContext.curApp(), key, defValue);
    }

    public void setLong(Context context, String key, long value) {
        prefs(context, PREFS_NAME).edit().putLong(key, value).apply();
    }

    public void setLong(String key, long value) {
        setLong(AppContext.curApp(), key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = read(AppContext.curApp(), PREFS_NAME, key);
        // ObjectToBoolean takes no default, so defValue only covers an absent key.
        return value == null ? defValue : ObjectUtil.ObjectToBoolean(value);
    }

    public void setBoolean(String key, boolean value) {
        prefs(AppContext.curApp(), PREFS_NAME).edit().putBoolean(key, value).apply();
    }

    /**
     * The listener hears of each change to the app's file; hold it while it listens.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Only common_prefs is watched, so writes through the tag methods are never reported.
        // SharedPreferences keeps its listeners weakly.
        prefs(AppContext.curApp(), PREFS_NAME).registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(AppContext.curApp(), PREFS_NAME).unregisterOnSharedPreferenceChangeListener(listener);
    }

    public String getStringWithTag(String tag, String key, String defValue) {
        return ObjectUtil.ObjectToStringDef(read(AppContext.curApp(), tag, key), defValue);
    }

    public void setStringWithTag(String tag, String key, String value) {
        // Each distinct tag becomes its own preferences file.
        prefs(AppContext.curApp(), tag).edit().putString(key, value).apply();
    }
}
