package statistics;

import com.common.common.utils.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        userProperties.put(key, value == null ? "" : value);
    }
}
