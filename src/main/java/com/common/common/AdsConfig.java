/*
 * Reads the app's local settings from the AdsConfig.properties asset once and answers string, int
 * and boolean lookups with defaults chosen by the caller.
 */
package com.common.common;

import com.common.common.utils.Logger2;
import com.common.common.utils.ObjectUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's local settings, read once from the asset AdsConfig.properties.
 */
public class AdsConfig {
    private static Properties constants;

    private static synchronized Properties getConstants() {
        if (constants == null) {
            // If the asset cannot be opened or read, the error is logged and the Properties object
            // is kept as it is. The file is then never read again, and missing keys return their
            // defaults.
            constants = new Properties();
            try (InputStream in = AppContext.curApp().getAssets().open("AdsConfig.properties")) {
                constants.load(in);
            } catch (Exception e) {
                Logger2.LogE("COM-AdsConfig", "no local settings: " + e.getMessage());
            }
        }
        return constants;
    }

    public static String getAdsContantValueString(String key, String defaultValue) {
        return getConstants().getProperty(key, defaultValue);
    }

    public static int getAdsContantValueInt(String key, int defaultValue) {
        return ObjectUtil.ObjectToIntDef(getConstants().getProperty(key), defaultValue);
    }

    public static boolean getAdsContantValueBool(String key, boolean defaultValue) {
        String value = getConstants().getProperty(key);
        // A missing key returns the default; a present value is converted by
        // ObjectUtil.ObjectToBoolean.
        return value == null ? defaultValue : ObjectUtil.ObjectToBoolean(value);
    }
}
