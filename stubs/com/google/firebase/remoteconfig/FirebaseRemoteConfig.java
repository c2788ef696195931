package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Remote Config, whose console and servers can't be had: the values
 * published to it (published, filled by whoever plays the console) are fetched and activated on
 * request; a fetch fails while fetchFailures is above zero.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    public final Map<String, String> published = new ConcurrentHashMap<>();
    public volatile int fetchFailures;
    public FirebaseRemoteConfigSettings settings;
    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /**
     * Result: whether the activated values changed.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Boolean> task = new Task<>();
        // Always fetches: settings.minimumFetchIntervalInSeconds is ignored here, while the real
        // SDK keeps serving cached values within that interval.
        if (fetchFailures > 0) {
            fetchFailures--;
            task.setException(new Exception("remote config fetch failed"));
        } else {
            boolean changed = !active.equals(published);
            active.clear();
            active.putAll(published);
            task.setResult(changed);
        }
        return task;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
