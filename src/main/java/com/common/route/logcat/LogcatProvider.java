/*
 * Route interface with paired calls to show and hide the logcat view.
 */
package com.common.route.logcat;

/**
 * Route to the LogcatProvider.
 */
public interface LogcatProvider {
    void hideLogcatView();

    void showLogcatView();
}
