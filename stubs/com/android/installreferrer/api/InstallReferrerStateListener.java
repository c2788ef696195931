package com.android.installreferrer.api;

/**
 * Stand-in for the Play Install Referrer connection listener.
 */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
