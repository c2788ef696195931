/*
 * Handles platform id 359. It initialises the OdeeoSdkManager singleton with the application and
 * app id, forwards privacy updates only once that SDK reports it is initialised, and reports
 * itself as a fast app.
 */
package com.ads.adapters;

import android.app.Application;

public class FastAppAdsAdapter extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[] {359};
    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }



    @Override
    public void initAdsSdk(Application application, String appId) {
        OdeeoSdkManager.getInstance().initSDK(application,appId,null);
    }

    @Override
    public void updatePrivacyStates() {
        if (OdeeoSdkManager.getInstance().isInit()) {
            OdeeoSdkManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public boolean isFastApp() {
        return true;
    }
}
