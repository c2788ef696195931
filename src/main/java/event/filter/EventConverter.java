/*
 * Intercepts and renames ad events in two steps, using static maps shared by both public methods.
 * First, onNewEventFilter stashes the parameters of "video_play" and the store event, and returns
 * true so those events, and "api_ad", count as filtered. Later, convertEvent renames a source
 * event whose type id equals targetEventId to "video_play" and merges in the stashed play
 * parameters. On "video_success" it merges cached or saved parameters into the event. When the
 * SDK_PROJECT flag is set, both methods log and leave events untouched.
 */
package event.filter;

import android.text.TextUtils;

import com.common.common.AdsConfig;
import com.common.common.AppEventManager;
import com.common.common.utils.Logger2;

import crypto.StringDecryptor;

import java.util.HashMap;

public class EventConverter {
    private static String tag = "AdShowEventFilter";
    /**
     * Parameter stores shared across calls: mParams keeps the last converted source event,
     * mTmpParams keeps the pending "video_play" event, and mCacheParams keeps the last store
     * event.
     */
    private static HashMap<String, Object> mParams = new HashMap<>();
    private static HashMap<String, Object> mTmpParams = new HashMap<>();
    private static HashMap<String, Object> mCacheParams = new HashMap<>();
    private static String sourceEvent = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    private static String targetEvent = "video_play";
    private static String apiEvent = "api_ad";
    private static String storeEvent = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    private static String storeSer = "video_success";
    private static int targetEventId = 4;
    /**
     * Read once at class load, so changing the SDK_PROJECT setting later has no effect on this
     * class.
     */
    private static boolean bIsApp = AdsConfig.getAdsContantValueBool("SDK_PROJECT", false);

    /**
     * Replaces the pending play parameters with a copy of the given map; a null map keeps the
     * previous contents.
     */
    private static void savePending(HashMap<String, Object> hashMap) {
        if (hashMap != null) {
            mTmpParams.clear();
            mTmpParams.putAll(hashMap);
        }
    }

    private static void saveParams(HashMap<String, Object> hashMap) {
        if (hashMap != null) {
            mParams.clear();
            mParams.putAll(hashMap);
        }
    }

    /**
     * Returns the event id to report, possibly renamed, and may modify the given map in place.
     */
    public static String convertEvent(String eventId, HashMap<String, Object> hashMap) {
        if (bIsApp) {
            Logger2.LogD(tag, "curr project is sdk ");
            return eventId;
        }
        if (TextUtils.equals(sourceEvent, eventId)) {
            if (hashMap != null) {
                // The type id is expected as an Integer. Only a value equal to targetEventId (4)
                // triggers conversion; otherwise the source event passes through unchanged.
                Integer num = (Integer) hashMap.get("");
                if (num != null && num == targetEventId) {
                    if (hashMap.containsKey("")) {
                        hashMap.remove("");
                    }
                    if (hashMap.containsKey("")) {
                        hashMap.remove("");
                    }
                    // The source parameters are saved before the pending play parameters are
                    // merged in, so mParams holds only the source's own values. Clearing
                    // mTmpParams afterwards makes each pending play event merge once.
                    saveParams(hashMap);
                    hashMap.putAll(mTmpParams);
                    mTmpParams.clear();
                    Logger2.LogD(tag, "convert event_id form " + eventId + "" + targetEvent);
                    return targetEvent;
                }
            }
        } else if (TextUtils.equals(storeSer, eventId)) {
            if (hashMap != null) {
                if (mCacheParams.containsKey("")) {
                    mCacheParams.remove("");
                }
                mCacheParams.remove("mode_level");
                // Cached store parameters take priority. The saved source parameters are merged
                // only when the cache is empty after its two keys are removed, and whichever map
                // is used is cleared after merging.
                if (mCacheParams.isEmpty()) {
                    hashMap.putAll(mParams);
                    mParams.clear();
                } else {
                    hashMap.putAll(mCacheParams);
                    mCacheParams.clear();
                }
            }
            // If a play event is still pending, emits the source event carrying targetEventId, the
            // same id convertEvent matches above.
            if (!mTmpParams.isEmpty()) {
                HashMap<String, Object> sourceParams = new HashMap<>();
                sourceParams.put("", targetEventId);
                AppEventManager.onNewEvent(sourceEvent, sourceParams, new int[]{1});
            }
        }
        return eventId;
    }

    private static void cacheParams(HashMap<String, Object> hashMap) {
        if (hashMap != null) {
            mCacheParams.clear();
            mCacheParams.putAll(hashMap);
        }
    }

    /**
     * Returns true when the event is to be held back, after stashing parameters for the store and
     * "video_play" events. Other events return false.
     */
    public static boolean onNewEventFilter(String eventId, HashMap<String, Object> hashMap) {
        if (bIsApp) {
            Logger2.LogD(tag, "curr project is sdk ");
            return false;
        }
        if (!TextUtils.equals(apiEvent, eventId)) {
            if (TextUtils.equals(storeEvent, eventId)) {
                cacheParams(hashMap);
                return true;
            } else if (TextUtils.equals(targetEvent, eventId)) {
                savePending(hashMap);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
}
