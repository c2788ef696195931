package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppsFlyer SDK, whose servers can't be had: it keeps what it is given and
 * answers from that. A session starts once the SDK is started with a dev key (and, when told to
 * wait, once the customer id comes); events are kept while a session runs and refused before.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public String customerUserId;
    public boolean waitForCustomerUserId;
    public boolean sessionStarted;
    public AppsFlyerConsent consent;
    public boolean tcfDataCollection;
    public String uninstallToken;
    public String host;
    public boolean collectImei = true;
    public boolean collectAndroidId = true;
    public boolean collectOaid;
    public boolean debugLog;
    public String imei;
    public String androidId;
    public AFLogger.LogLevel logLevel = AFLogger.LogLevel.NONE;
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> eventValues = new CopyOnWriteArrayList<>();
    private String uid;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The conversion listener is ignored, so no conversion data ever arrives; the SDK delivers it
     * through that listener.
     */
    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        if (devKey == null || devKey.isEmpty()) {
            main.post(() -> listener.onError(41, "no dev key"));
            return;
        }
        sessionStarted = !waitForCustomerUserId || customerUserId != null;
        main.post(listener::onSuccess);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        sessionStarted = devKey != null && !devKey.isEmpty();
    }

    /**
     * The id lives only in memory, so every process makes a new one; the SDK keeps it on the
     * device across launches.
     */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
        }
        return uid;
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        if (!sessionStarted) {
            main.post(() -> listener.onError(10, "no session"));
            return;
        }
        events.add(name);
        eventValues.add(values);
        main.post(listener::onSuccess);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
    }

    public void enableTCFDataCollection(boolean enable) {
        tcfDataCollection = enable;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public void setHost(String prefix, String host) {
        this.host = prefix + host;
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        logLevel = level;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setCollectOaid(boolean collect) {
        collectOaid = collect;
    }

    public void setImeiData(String imei) {
        this.imei = imei;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }
}
