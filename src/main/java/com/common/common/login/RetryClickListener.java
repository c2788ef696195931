/*
 * Retry button of the failed-login dialog: it restarts login with the overlay on and the same
 * callback, so another failure shows the dialog again.
 */
package com.common.common.login;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final LoginCallbackWrapper wrapper;

    RetryClickListener(LoginCallbackWrapper callbackWrapper) {
        wrapper = callbackWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        wrapper.manager.reLoginThirdSDK(true, wrapper.callback);
    }
}
