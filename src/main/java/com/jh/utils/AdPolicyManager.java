/*
 * A stateless shared instance whose single query reads the AdNoCN flag from AdsConfig, returning
 * false when the flag is absent.
 */
package com.jh.utils;

import android.content.Context;

import com.common.common.AdsConfig;

public class AdPolicyManager {
    private static final AdPolicyManager instance = new AdPolicyManager();

    public static AdPolicyManager getInstance() {
        return instance;
    }

    /**
     * Whether devices in China take the US ad config (local setting AdNoCN).
     */
    public boolean getAdNoCN(Context context) {
        return AdsConfig.getAdsContantValueBool("AdNoCN", false);
    }
}
