package com.android.installreferrer.api;

/**
 * Stand-in for the Play Store's record of how this app was installed: each value is the one the
 * store recorded.
 */
public class ReferrerDetails {
    private final String referrer;
    private final long clickSeconds;
    private final long installBeginSeconds;
    private final long clickServerSeconds;
    private final long installBeginServerSeconds;
    private final String installVersion;
    private final boolean instant;

    /**
     * Takes each value directly, while the library's class is built from a Bundle returned by the
     * Play Store service.
     */
    public ReferrerDetails(String referrer, long clickSeconds, long installBeginSeconds, long clickServerSeconds,
                           long installBeginServerSeconds, String installVersion, boolean instant) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.installBeginSeconds = installBeginSeconds;
        this.clickServerSeconds = clickServerSeconds;
        this.installBeginServerSeconds = installBeginServerSeconds;
        this.installVersion = installVersion;
        this.instant = instant;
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
        return clickServerSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginServerSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public boolean getGooglePlayInstantParam() {
        return instant;
    }
}
