/*
 * Implements the logcat view hooks as no-ops that only write a debug line under the
 * COM-LogcatProvider tag.
 */
package app.provider;

import com.common.common.utils.Logger2;
import com.common.route.logcat.LogcatProvider;

public class LogcatProviderImp implements LogcatProvider {
    private void logLogcat(String msg) {
        Logger2.LogD("COM-LogcatProvider", msg);
    }

    @Override
    public void hideLogcatView() {
        logLogcat("hideLogcatView");
    }

    @Override
    public void showLogcatView() {
        logLogcat("showLogcatView");
    }
}
