/*
 * Route interface with one call, which takes the activity to show on.
 */
package com.common.route.announcement;

import android.app.Activity;

/**
 * The server's announcement, shown on a screen of the game.
 */
public interface AnnouncementProvider {
    void showAnnouncement(Activity activity);
}
