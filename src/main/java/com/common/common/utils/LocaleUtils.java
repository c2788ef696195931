/*
 * Formats the first locale of the app's resource configuration, which can differ from the JVM
 * default; language zh with country TW gives "zh_TW", and plain fr gives "fr".
 */
package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {
    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    /**
     * The app's language as language_COUNTRY, such as en_US, or the language alone.
     */
    public String getLocaleLanguageString(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }
}
