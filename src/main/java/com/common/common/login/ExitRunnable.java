/*
 * Ends the app after the exit choice: it finishes the wrapper's activity, kills the current
 * process, then also calls System.exit.
 */
package com.common.common.login;

import android.os.Process;

class ExitRunnable implements Runnable {
    final ExitClickListener clickListener;

    ExitRunnable(ExitClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void run() {
        clickListener.wrapper.activity.finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
