package com.common.common;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.Logger2;

import java.util.HashMap;

import app.config.OnlineConfigManager2;
import config.online.OnlineConfig;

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
     * An online setting by key, "" when the online config does not have it.
     */
    public static String getOnlineConfigParams(String key) {
        return OnlineConfig.getConfigParams(key);
    }

    public static String getOnlineConfigParams(Context context, String key) {
        return getOnlineConfigParams(key);
    }

    /**
     * 1 in a debug build, else 0.
     */
    public static int getAppDebugStatic() {
        return AppContext.isDebugVersion() ? 1 : 0;
    }

    public static void onNewEvent(String eventId, HashMap<String, Object> params) {
        onNewEvent(eventId, params, new int[]{1});
    }

    /**
     * The framework's one event sink.
     */
    public static void onNewEvent(String eventId, HashMap<String, Object> params, int[] platforms) {
        Logger2.LogD(TAG, "event " + eventId + " " + params);
        // an A/B value waiting for this event is reported now
        OnlineConfigManager2.instance().notifyEventMatch(eventId);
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
