/*
 * Route interface with an init call, a String getter for the ads UTM source, and event forwarding
 * keyed by an int id.
 */
package com.common.route.installreferrer;

import android.content.Context;
import java.util.HashMap;

/**
 * Route to the InstallReferrerProvider.
 */
public interface InstallReferrerProvider {
    String getAdsUtmSource();

    void onEvent(Context context, int eventId, HashMap<String, Object> params);

    void initInstallReferrer();
}
