/*
 * Adapter that reports its platform id list and asks for SDK setup ahead of the splash screen. It
 * routes SDK initialization and privacy updates to the AppLovin manager singleton.
 */
package com.ads.adapters;

import android.app.Application;

public class AdsSdkAdapter extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = {111, 790, 195, 196};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public boolean splashInitAdvance() {
        return true;
    }

    @Override
    public void updatePrivacyStates() {
        // Privacy state is pushed only after the SDK is initialized. Calls made before then do
        // nothing here.
        if (ApplovinSdkManager.getInstance().isInit()) {
            ApplovinSdkManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public void initAdsSdk(Application application, String privacyContentUrl) {
        ApplovinSdkManager.getInstance().initSDK(application, privacyContentUrl, null);
    }

}
