package com.common.common;

import android.app.Activity;

import com.common.common.utils.Logger2;

/**
 * The framework's facade for screens, events and online settings. An instance is each framework
 * screen's helper.
 */
public class AppEventManager {
    private static final String TAG = "COM-AppEventManager";

    public void init(Activity act) {
        Logger2.LogD(TAG, "init " + act.getClass().getSimpleName());
    }

    /**
     * Whether this build takes part in the ads A/B test (local setting AdsABTest).
     */
    public static boolean isAdsABTest() {
        return AdsConfig.getAdsContantValueBool("AdsABTest", false);
    }

    public static void onResume(Activity act) {
        Logger2.LogD(TAG, "onResume " + act.getClass().getSimpleName());
    }

    public static void onPause(Activity act) {
        Logger2.LogD(TAG, "onPause " + act.getClass().getSimpleName());
    }
}
