package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging's entry, whose servers can't be had: it keeps whether
 * auto init is on.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
