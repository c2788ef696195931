package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' advertising id, which needs Google Play services on a device: this
 * device's id is made once and kept until it is reset (as in the device's settings). Like the
 * real client, it refuses the main thread.
 */
public class AdvertisingIdClient {
    /**
     * Kept only in memory, so each process gets a new id, whereas Play services keeps the device's
     * id across apps and launches.
     */
    private static String advertisingId;
    public static boolean limitAdTracking;

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (advertisingId == null) {
            resetAdvertisingId();
        }
        return new Info(advertisingId, limitAdTracking);
    }

    public static synchronized void resetAdvertisingId() {
        advertisingId = UUID.randomUUID().toString();
    }

    public static class Info {
        private final String id;
        private final boolean limit;

        public Info(String id, boolean limit) {
            this.id = id;
            this.limit = limit;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limit;
        }
    }
}
