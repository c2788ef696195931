/*
 * Route interface covering init and remote-config init, string lookup, user properties, events as
 * a Bundle or a map, and a consent setter.
 */
package com.common.route.statistic.firebase;

import android.content.Context;
import android.os.Bundle;
import java.util.Map;

/**
 * Route to the FirebaseProvider.
 */
public interface FirebaseProvider {
    void fireConfigInit();

    void firebaseInit(Context context);

    void setUserProperty(String key, String val);

    String getFireConfigValue(String key);

    void onEventBundle(String eventName, Bundle info);

    void onEventMap(String eventName, Map<String, Object> infoMap);

    void setDMAConsent();
}
