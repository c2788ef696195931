/*
 * Wraps one notification, given at construction and returned unchanged.
 */
package com.onesignal;

/**
 * Stand-in for OneSignal's "notification opened" result.
 */
public class OSNotificationOpenedResult {
    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
