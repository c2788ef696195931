/*
 * Exit-button handler for the failed-login dialog: it shows a toast on the wrapper's activity,
 * then schedules an ExitRunnable that shuts the app down.
 */
package com.common.common.login;

import android.content.DialogInterface;
import android.os.Handler;

import com.common.common.utils.ToastUtils;

class ExitClickListener implements DialogInterface.OnClickListener {
    final LoginCallbackWrapper wrapper;
    final String message;

    ExitClickListener(LoginCallbackWrapper callbackWrapper, String toastMessage) {
        wrapper = callbackWrapper;
        message = toastMessage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The shutdown is posted with zero delay, so it runs in a later message after this click
        // callback returns.
        ToastUtils.getInstances().showToast(wrapper.activity, message);
        (new Handler()).postDelayed(new ExitRunnable(this), 0L);
    }
}
