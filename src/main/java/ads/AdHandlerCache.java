/*
 * Keeps one process-wide set of three string-keyed maps holding reward-video, interstitial-video
 * and new-interstitial ad handlers, so code that creates a handler can store it and later code can
 * fetch the same instance by key. The single instance is reached through getInstance. Adding under
 * an existing key replaces the earlier handler, and each getter returns null for a key never
 * added.
 */
package ads;

import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;

import java.util.HashMap;
import java.util.Map;

public final class AdHandlerCache {
    private Map<String, MBRewardVideoHandler> rewardVideoHandlers = new HashMap();
    private Map<String, MBInterstitialVideoHandler> interstitialVideoHandlers = new HashMap();
    private Map<String, MBNewInterstitialHandler> newInterstitialHandlers = new HashMap();

    public static AdHandlerCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addMBInterstitialVideoHandler(String key, MBInterstitialVideoHandler handler) {
        if (this.interstitialVideoHandlers != null) {
            this.interstitialVideoHandlers.put(key, handler);
        }

    }

    public void addMBNewInterstitialHandler(String key, MBNewInterstitialHandler handler) {
        if (this.newInterstitialHandlers != null) {
            this.newInterstitialHandlers.put(key, handler);
        }

    }

    public void addMBRewardVideoHandler(String key, MBRewardVideoHandler handler) {
        if (this.rewardVideoHandlers != null) {
            this.rewardVideoHandlers.put(key, handler);
        }

    }

    public MBInterstitialVideoHandler getMBInterstitialVideoHandler(String key) {
        // containsKey guards the get, but a null handler stored under a key also comes back as
        // null, so callers cannot tell "absent" from "stored null".
        return this.interstitialVideoHandlers != null && this.interstitialVideoHandlers.containsKey(key) ? this.interstitialVideoHandlers.get(key) : null;
    }

    public MBNewInterstitialHandler getMBNewInterstitialHandler(String key) {
        return this.newInterstitialHandlers != null && this.newInterstitialHandlers.containsKey(key) ? this.newInterstitialHandlers.get(key) : null;
    }

    public MBRewardVideoHandler getMBRewardVideoHandler(String key) {
        return this.rewardVideoHandlers != null && this.rewardVideoHandlers.containsKey(key) ? this.rewardVideoHandlers.get(key) : null;
    }

    private AdHandlerCache() {
    }

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first getInstance call; the JVM runs class initialization once, so every caller shares one
     * object.
     */
    private static final class InstanceHolder {
        private static final AdHandlerCache INSTANCE = new AdHandlerCache();

        private InstanceHolder() {
        }
    }
}
