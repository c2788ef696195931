/*
 * Keeps user properties in a concurrent map, which getUserDefinedProperties returns live rather
 * than copied, and mirrors each one to the Firebase provider when it is registered.
 * notifyIdFetchedAndUploadIfNecessary builds on setUserProperty to send a device id once per
 * change, remembering the last sent id per type in shared preferences.
 */
package statistics;

import android.text.TextUtils;

import com.common.common.AppEventManager;
import com.common.common.utils.Logger2;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.HashMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.common.route.statistic.firebase.FirebaseProvider;
import router.ProviderManager;

/**
 * The user properties the app sets, sent along with the online config request.
 */
public class Analytics {
    private static final Map<String, Object> userProperties = new ConcurrentHashMap<>();

    public static Map<String, Object> getUserDefinedProperties() {
        return userProperties;
    }

    public static void setUserProperty(String key, String value) {
        Logger2.LogD("COM-Analytics", "user property " + key + "=" + value);
        // ConcurrentHashMap rejects null values, so null is stored as an empty string, while
        // Firebase still receives the raw value.
        userProperties.put(key, value == null ? "" : value);
        FirebaseProvider firebase = ProviderManager.getInstance().getSingleProvider(FirebaseProvider.class);
        if (firebase != null) {
            firebase.setUserProperty(key, value);
        }
    }

    /**
     * Sends a device id of that type when it differs from the one sent last.
     */
    public static void notifyIdFetchedAndUploadIfNecessary(String type, String id) {
        String key = "IDS_UPLOADED_" + type;
        if (TextUtils.isEmpty(id) || id.equals(SharedPreferencesUtil.getInstance().getString(key, ""))) {
            return;
        }
        setUserProperty(type, id);
        HashMap<String, Object> event = new HashMap<>();
        event.put("type", type);
        event.put("id", id);
        AppEventManager.onNewEvent("ids_info", event);
        // The id is stored only after the event is sent, so sending id A twice in a row sends it
        // once; A is sent again only after a different id has been sent in between.
        SharedPreferencesUtil.getInstance().setString(key, id);
    }
}
