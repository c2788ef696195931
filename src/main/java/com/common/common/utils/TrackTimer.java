/*
 * Stores a start time per label and logs the gap when that label stops; both methods lock the
 * shared instance.
 */
package com.common.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Times labelled spans and logs each one's length.
 */
public class TrackTimer {
    private static final TrackTimer instance = new TrackTimer();
    private final Map<String, Long> starts = new HashMap<>();

    public static TrackTimer getInstance() {
        return instance;
    }

    public synchronized void startTrackTime(String label) {
        starts.put(label, System.currentTimeMillis());
    }

    public synchronized void stopTrackTime(String label) {
        // A stop without a pending start logs nothing, and starting a label again overwrites its
        // earlier start.
        Long start = starts.remove(label);
        if (start != null) {
            Logger2.LogD("COM-TrackTimer", label + " took " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
