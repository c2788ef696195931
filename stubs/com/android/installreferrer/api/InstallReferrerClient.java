package com.android.installreferrer.api;

import android.content.Context;

/**
 * Stand-in for the Play Install Referrer client, which needs the Play Store on a device: it
 * answers from the store record kept in storeRecord (set as the store would, when the app was
 * installed from a link); without one, the feature is not supported.
 */
public class InstallReferrerClient {
    public static volatile ReferrerDetails storeRecord;
    public boolean connected;

    public static class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /**
     * Calls the listener at once, inside this call; the Play library's client binds to the Play
     * Store service and answers later.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        connected = storeRecord != null;
        listener.onInstallReferrerSetupFinished(connected ? InstallReferrerResponse.OK
                : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        return storeRecord;
    }

    public void endConnection() {
        connected = false;
    }
}
