/*
 * Two lookups: the framework id comes from manifest meta-data through DisplayUtils.getAppKey,
 * which gives "" when absent, and the company name comes from AdsConfig.
 */
package com.common.common.utils;

import android.content.Context;

import com.common.common.AdsConfig;

public class AppIdUtils {
    /**
     * The app's framework id (manifest meta-data APP_ID).
     */
    public static String getAppId(Context context) {
        return DisplayUtils.getAppKey("APP_ID", context);
    }

    /**
     * The publishing company (local setting CompanyName), or empty.
     */
    public static String getCompanyName() {
        return AdsConfig.getAdsContantValueString("CompanyName", "");
    }
}
