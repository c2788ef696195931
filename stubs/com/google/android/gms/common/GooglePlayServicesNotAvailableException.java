package com.google.android.gms.common;

/**
 * Stand-in for Play services' "not available" failure.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        // The real class also keeps errorCode as a public field; here the code lives only in the
        // message.
        super("Google Play services not available: " + errorCode);
    }
}
