package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal push SDK, whose servers can't be had: it keeps the app id and the
 * opened-notification handler. notificationOpened(data) is what a tap on a delivered notification
 * does: the handler is told, once the SDK is set up.
 */
public class OneSignal {
    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static String appId;
    public static Context context;
    public static LOG_LEVEL logLevel = LOG_LEVEL.NONE;
    private static OSNotificationOpenedHandler openedHandler;

    public static void setLogLevel(LOG_LEVEL logCat, LOG_LEVEL visual) {
        // The visual level is ignored here; the real SDK shows on-screen alerts at that level.
        logLevel = logCat;
    }

    public static void initWithContext(Context ctx) {
        context = ctx;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static boolean notificationOpened(JSONObject additionalData) {
        if (openedHandler == null || appId == null || context == null) {
            return false;
        }
        openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
        return true;
    }
}
