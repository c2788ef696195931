/*
 * Process-wide entry point to the online config that ties one cache and one manager to a fetcher
 * made on first use, which shares both of them. Reads go straight to the cache, listener and
 * first-scene calls go to the manager, and requests and A/B event notices go to the fetcher.
 * updateOnlineConfig loads the stored request hash into the cache before the fetcher requests, so
 * each update starts from the saved hash.
 */
package app.config;

import com.common.common.AppContext;

import java.util.Map;

import config.online.ConfigSuccessListener;

/**
 * The online config as the app reads it: the cache, the fetcher that fills it from the config
 * server, and the manager that tells the game and the listeners.
 */
public class OnlineConfigManager2 {
    private static OnlineConfigManager2 instance;

    private final ConfigCache cache = new ConfigCache();
    private final OnlineConfigManager manager = new OnlineConfigManager();
    /**
     * Created on first use, not with the object, because it needs the running app from
     * AppContext.curApp(). fetcher() is synchronized so that concurrent callers share a single
     * fetcher.
     */
    private OnlineConfigFetcher fetcher;

    public static synchronized OnlineConfigManager2 instance() {
        if (instance == null) {
            instance = new OnlineConfigManager2();
        }
        return instance;
    }

    private synchronized OnlineConfigFetcher fetcher() {
        if (fetcher == null) {
            fetcher = new OnlineConfigFetcher(AppContext.curApp(), cache, manager);
        }
        return fetcher;
    }

    public void updateOnlineConfig() {
        // This runs before the request on every update, so the fetch and ResponseParser see the
        // stored hash rather than an empty cache.
        cache.loadStorageRequestHash();
        fetcher().requestOnlineConfig();
    }

    public boolean restartNewOnlineConfigImmediately() {
        return fetcher().resetOnlineConfigRequestImmediately();
    }

    public void addConfigSuccessListener(ConfigSuccessListener listener) {
        manager.addConfigSuccessListener(listener);
    }

    public void removeConfigSuccessListener(ConfigSuccessListener listener) {
        manager.removeConfigSuccessListener(listener);
    }

    public void onGameFirstSceneLoad() {
        manager.onGameFirstSceneLoad();
    }

    public Map<String, String> getAllOnlineConfigParams() {
        return cache.getAllOnlineConfigParams();
    }

    public String getConfigParams(String key) {
        return cache.getConfigParams(key);
    }

    public String getOnlineParamHashCode() {
        return cache.getOnlineParamHashCode();
    }

    public boolean getHasLoadedOnlineConfigAtLaunch() {
        return cache.getHasLoadedOnlineConfigAtLaunch();
    }

    public long getDynamicServerTime() {
        return cache.getDynamicServerTime();
    }

    public String getExactServerTime() {
        return cache.getExactServerTime();
    }

    /**
     * The server's time when it last answered.
     */
    public long getServerTime() {
        return cache.getLocalServerTime();
    }

    /**
     * Calls the fetcher's no-argument notifyEventMatch. notifyEventMatch(eventKey) below passes
     * one event instead, and AppEventManager calls that one for every event it sends.
     */
    public void notifyEventAll() {
        fetcher().notifyEventMatch();
    }

    /**
     * Reports the A/B value stored for this event, when there is one.
     */
    public void notifyEventMatch(String eventKey) {
        fetcher().notifyEventMatch(eventKey);
    }
}
