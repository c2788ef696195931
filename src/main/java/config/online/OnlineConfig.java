/*
 * Static facade over the OnlineConfigManager2 singleton, so callers can reach online config
 * without holding the manager. Each method except getOnlineConfigParamsByAppVer calls instance()
 * and forwards its arguments and result unchanged. Those methods cover listener registration,
 * parameter lookup, server time, the launch-fetch flag, update triggers and event notification.
 * getOnlineConfigParamsByAppVer adds a version gate: it reads a stored params version and releases
 * a parameter only when that version matches the running app's version name.
 */
package config.online;

import android.content.Context;
import android.text.TextUtils;

import app.config.OnlineConfigManager2;
import com.common.common.AppContext;

import java.util.Map;

public class OnlineConfig {
    public static void addConfigSuccessListener(ConfigSuccessListener configSuccessListener) {
        OnlineConfigManager2.instance().addConfigSuccessListener(configSuccessListener);
    }

    public static Map<String, String> getAllOnlineParams() {
        return OnlineConfigManager2.instance().getAllOnlineConfigParams();
    }

    public static String getConfigParams(String key) {
        return OnlineConfigManager2.instance().getConfigParams(key);
    }

    public static long getDynamicServerTime() {
        return OnlineConfigManager2.instance().getDynamicServerTime();
    }

    public static String getExactServerTimeZone() {
        return OnlineConfigManager2.instance().getExactServerTime();
    }

    public static boolean getHasFetchedNewConfigAtLaunch() {
        return OnlineConfigManager2.instance().getHasLoadedOnlineConfigAtLaunch();
    }

    /**
     * Returns the key's value only when the stored params version and the app version name are
     * both non-empty and equal. For example, params version "1.2.0" with app "1.2.0" returns
     * getConfigParams(key), but app "1.3.0" returns an empty string. Any exception from either
     * lookup also yields an empty string instead of propagating.
     */
    public static String getOnlineConfigParamsByAppVer(Context context, String key) {
        String configParams;
        try {
            String paramsVersion = getConfigParams("");
            String versionName = AppContext.getVersionName(context);
            configParams = (TextUtils.isEmpty(paramsVersion) || TextUtils.isEmpty(versionName) || !versionName.equals(paramsVersion)) ? "" : getConfigParams(key);
        } catch (Exception e) {
            e.printStackTrace();
            configParams = "";
        }
        return configParams;
    }

    public static String getOnlineParamHashCode() {
        return OnlineConfigManager2.instance().getOnlineParamHashCode();
    }

    public static long getServerTime() {
        return OnlineConfigManager2.instance().getServerTime();
    }

    public static void notifyEventAll() {
        OnlineConfigManager2.instance().notifyEventAll();
    }

    public static void onGameFirstSceneLoad() {
        OnlineConfigManager2.instance().onGameFirstSceneLoad();
    }

    public static void removeConfigSuccessListener(ConfigSuccessListener configSuccessListener) {
        OnlineConfigManager2.instance().removeConfigSuccessListener(configSuccessListener);
    }

    public static boolean restartNewOnlineConfigImmediately() {
        return OnlineConfigManager2.instance().restartNewOnlineConfigImmediately();
    }

    public static void updateOnlineConfig() {
        OnlineConfigManager2.instance().updateOnlineConfig();
    }
}
