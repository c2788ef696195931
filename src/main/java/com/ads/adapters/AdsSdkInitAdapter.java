/*
 * Ties one platform id to SDK start-up, passing the application and package id to the shared
 * SdkInitManager without a listener.
 */
package com.ads.adapters;

import android.app.Application;

public class AdsSdkInitAdapter extends AdsSdkAdapterBase{

    public static final int[] PLAT_IDS = {
            283,
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String packageId) {
        SdkInitManager.getInstance().initSDK(application, packageId, null);
    }
}
