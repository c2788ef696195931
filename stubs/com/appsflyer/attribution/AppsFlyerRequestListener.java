package com.appsflyer.attribution;

/**
 * Stand-in for the AppsFlyer SDK's request listener (the SDK talks to AppsFlyer's servers, which
 * can't be had here).
 */
public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
