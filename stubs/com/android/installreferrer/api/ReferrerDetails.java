package com.android.installreferrer.api;

/**
 * Stand-in for the Play Store's record of how this app was installed.
 */
public class ReferrerDetails {
    private final String referrer;
    private final long clickSeconds;
    private final long installBeginSeconds;

    public ReferrerDetails(String referrer, long clickSeconds, long installBeginSeconds) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.installBeginSeconds = installBeginSeconds;
    }

    public String getInstallReferrer() {
        return referrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return clickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return clickSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginSeconds;
    }

    public String getInstallVersion() {
        return null;
    }

    public boolean getGooglePlayInstantParam() {
        return false;
    }
}
