/*
 * Route interface with an init call, a Bundle check, and message intake from either a Bundle or an
 * untyped message object.
 */
package com.common.route.statistic.firebase;

import android.os.Bundle;

/**
 * Route to the FCMProvider.
 */
public interface FCMProvider {
    void fcmInit();

    boolean isValidFCMBundle(Bundle bundle);

    void receiveMessageFromBundle(Bundle extra);

    void receiveMessageFromRemoteMessage(Object message);
}
