/*
 * Reads device facts from Android services and from the default Locale and TimeZone. getDeviceId
 * prefers the Android id; otherwise it keeps a random id in SharedPreferencesUtil under
 * device_uuid, so the id stays fixed across launches until app data is cleared. memoryInfo is
 * shared with MemoryUtils.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.common.AppContext;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device identity, locale and memory.
 */
public class DevicesUtils {
    private static final String DEVICE_ID_KEY = "device_uuid";

    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppContext.curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes "", so the single emptiness check in getDeviceId covers both cases.
        return id == null ? "" : id;
    }

    /**
     * The app's id for this device: the Android id, else an id made once and kept.
     */
    public static String getDeviceId() {
        String id = getAndroidId();
        if (TextUtils.isEmpty(id)) {
            id = SharedPreferencesUtil.getInstance().getString(DEVICE_ID_KEY, "");
            if (TextUtils.isEmpty(id)) {
                // A UUID with its dashes removed: 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtil.getInstance().setString(DEVICE_ID_KEY, id);
            }
        }
        return id;
    }

    /**
     * The form most callers use; the same id.
     */
    public static String getDeviceId(boolean unused) {
        return getDeviceId();
    }

    /**
     * No telephony identifiers are read: empty.
     */
    public static String getIMEI() {
        return "";
    }

    /**
     * The China advertising id, which no service gives here: empty.
     */
    public static String getOAID() {
        return "";
    }

    public static String getOsCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            // With no telephony service or no SIM, this falls back to the locale's country, which
            // can itself be "" and is then returned as is.
            country = Locale.getDefault().getCountry();
        }
        // ENGLISH rules keep the upper-casing independent of the device locale, e.g. "us" becomes
        // "US".
        return country.toUpperCase(Locale.ENGLISH);
    }

    public static String getOsLanguage(Context context) {
        // The context is unused; the JVM default locale gives a code such as "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getOsTimeZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /**
     * Each call fills a fresh MemoryInfo, so the values are a snapshot taken at call time, in
     * bytes.
     */
    static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static boolean isTabletDevice(Context context) {
        // Masks the size bits of screenLayout; LARGE and XLARGE count as tablet, SMALL and NORMAL
        // do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
