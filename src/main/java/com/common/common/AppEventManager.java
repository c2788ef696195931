/*
 * Static facade that the framework's screens call for online settings, debug state, file URIs and,
 * above all, events. Every event goes through onNewEvent: the event converter may hold it back or
 * rename it, and the online filter may drop it. The online config then reports any waiting A/B
 * value, and the Firebase analytics provider receives the event when platform 1 is among the
 * targets. The init, onResume and onPause methods only log.
 */
package com.common.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.common.common.utils.Logger2;

import com.common.route.statistic.firebase.FirebaseProvider;

import java.io.File;
import java.util.HashMap;
import java.util.stream.IntStream;

import app.config.OnlineConfigManager2;
import config.online.OnlineConfig;
import event.filter.EventConverter;
import router.ProviderManager;
import statistics.EventFilterManager;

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
        // Events sent without a platform list go to platform 1 only.
        onNewEvent(eventId, params, new int[]{1});
    }

    /**
     * The framework's one event sink: events the converter holds back wait for their pair, the
     * rest are renamed as it says, dropped when the online filter lists them, and handed to the
     * analytics provider (platform 1).
     */
    public static void onNewEvent(String eventId, HashMap<String, Object> params, int[] platforms) {
        // Null params become an empty map, so the converter, the log and the provider always
        // receive a map.
        if (params == null) {
            params = new HashMap<>();
        }
        // An event the converter holds back gets no filter check, no A/B notice and no upload.
        if (EventConverter.onNewEventFilter(eventId, params)) {
            Logger2.LogD(TAG, "event held back " + eventId);
            return;
        }
        // The filter and every later step use the converted name, so the online filter list has to
        // name events as they are after conversion.
        eventId = EventConverter.convertEvent(eventId, params);
        if (EventFilterManager.getInstance().isFiltered(eventId)) {
            Logger2.LogD(TAG, "event filtered " + eventId);
            return;
        }
        Logger2.LogD(TAG, "event " + eventId + " " + params);
        // an A/B value waiting for this event is reported now
        OnlineConfigManager2.instance().notifyEventMatch(eventId);
        FirebaseProvider analytics = ProviderManager.getInstance().getSingleProvider(FirebaseProvider.class);
        // This method sends nothing to platforms other than 1. For example, {2} logs the event and
        // reports its A/B value but uploads nothing. With no analytics provider registered, the
        // upload is skipped.
        if (analytics != null && IntStream.of(platforms).anyMatch(platform -> platform == 1)) {
            analytics.onEventMap(eventId, params);
        }
    }

    /**
     * An event with one value.
     */
    public static void onEvent(String eventId, String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("value", value);
        onNewEvent(eventId, params);
    }

    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", and it has to match the
        // FileProvider declared in the manifest.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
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
