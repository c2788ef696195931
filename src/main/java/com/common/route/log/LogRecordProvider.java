/*
 * Route interface with one call, given a Context, that starts recording.
 */
package com.common.route.log;

import android.content.Context;

/**
 * Route to the LogRecordProvider.
 */
public interface LogRecordProvider {
    void startRecord(Context context);
}
