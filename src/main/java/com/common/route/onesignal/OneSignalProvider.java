/*
 * Route interface with a single no-argument SDK initialisation call.
 */
package com.common.route.onesignal;

/**
 * Route to the OneSignalProvider.
 */
public interface OneSignalProvider {
    void initSDK();
}
