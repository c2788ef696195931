package com.google.android.gms.common;

/**
 * Stand-in for Play services' "needs repair" failure.
 */
public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Only a message here; the real class also carries a status code and a repair Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
