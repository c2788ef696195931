/*
 * Registers the platform ids handled by the Mintegral SDK and initializes that SDK, unless
 * specialDelayInit reports a delay for the mtg_initsdk_delay key. Privacy states are forwarded
 * only once the SDK is initialized.
 */
package com.ads.adapters;

import android.app.Application;

public class MintegralAdapter extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = new int[]{661, 804, 789, 821, 136, 240, 241, 326, 327};
    private static final String MTG_DELAY_INIT_KEY = "mtg_initsdk_delay";

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appId) {
        boolean delay = specialDelayInit(MTG_DELAY_INIT_KEY);
        if (delay) {
            return;
        }
        MintegralManager.getInstance().initSDK(application, appId, null);
    }

    @Override
    public void updatePrivacyStates() {
        if (MintegralManager.getInstance().isInit()) {
            MintegralManager.getInstance().updatePrivacyStates();
        }
    }
}
