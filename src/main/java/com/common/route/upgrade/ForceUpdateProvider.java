/*
 * Route interface in which startCheck takes an activity and isShowing reports the dialog state.
 */
package com.common.route.upgrade;

import android.app.Activity;

/**
 * The forced update: shows its dialog while the online config forces an update.
 */
public interface ForceUpdateProvider {
    boolean isShowing();

    void startCheck(Activity activity);
}
