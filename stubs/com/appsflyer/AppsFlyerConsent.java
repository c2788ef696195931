package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's consent data: whether the user is under GDPR and what they
 * allow.
 */
public class AppsFlyerConsent {
    public final boolean gdprUser;
    public final boolean dataUsage;
    public final boolean adsPersonalization;

    private AppsFlyerConsent(boolean gdprUser, boolean dataUsage, boolean adsPersonalization) {
        this.gdprUser = gdprUser;
        this.dataUsage = dataUsage;
        this.adsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean dataUsage, boolean adsPersonalization) {
        return new AppsFlyerConsent(true, dataUsage, adsPersonalization);
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent(false, true, true);
    }
}
