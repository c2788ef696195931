/*
 * Keeps the remote configuration in memory and in shared preferences. Parameter JSON and A/B event
 * JSON are stored encoded under the "onlineSp2" tag. They are parsed lazily into concurrent maps
 * on first read, and rebuilt whenever a fresh response or a cache hit is saved. A/B entries map
 * event keys to report payloads; while a report is in flight, a companion "<key>_RETRY_COUNT"
 * entry sits beside the event in the same map. The class also stores a server time together with
 * the boot clock reading taken when it arrived, so the current server time can be estimated
 * without a request, plus the server timezone and the request hash for the next fetch.
 */
package app.config;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.AppContext;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import crypto.StringDecryptor;
import statistics.EventFilterManager;

class ConfigCache {
    /**
     * Preference keys for the stored server time, the boot clock reading saved with it, and the
     * server timezone.
     */
    private static final String localTimeKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    private static final String dynamicTimeKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    private static final String serverTzKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * Event keys of the current A/B config, cleared and refilled in place by parseAbConfig, so a
     * caller holding the list from getAbKeyList sees each change.
     */
    private List<String> abKeyList = new ArrayList<>(4);

    /**
     * Null until the first read or save; applyOnlineConfig creates it once and then updates it in
     * place.
     */
    private ConcurrentHashMap<String, String> onlineParams;
    /**
     * Replaced by a new map each time valid A/B JSON is parsed and emptied in place when it is
     * missing or invalid; null until A/B JSON has been parsed once.
     */
    private ConcurrentHashMap<String, String> abValueMap;

    /**
     * Boxed so that null means not yet read from preferences, while 0 means no server time is
     * stored.
     */
    private Long localServerTime;
    private Long bootElapsedTime;
    private String serverTimezone;

    /**
     * Request hash handed to RequestParamsBuilder on each fetch; set from preferences by
     * loadStorageRequestHash or directly by saveHashKey.
     */
    private String onlineParamHash;

    /**
     * 通知在线参数拉取
     */
    private volatile boolean loadedAtLaunch = false;

    public List<String> getAbKeyList() {
        return abKeyList;
    }

    public Map<String, String> getAbValueMap() {
        return abValueMap;
    }

    /**
     * Loads the stored config on the first call, then returns a copy, so callers can change the
     * result without touching the cache.
     */
    public HashMap<String, String> getAllOnlineConfigParams() {
        if (onlineParams == null) {
            String onlineStr = loadFromStorage("onlineJson2");
            String abStr = loadFromStorage("onlineJsonAb");
            applyOnlineConfig(onlineStr, abStr);
        }
        return new HashMap<>(onlineParams);
    }

    /**
     * Returns "" when the key is absent or when loading the stored config throws; the exception is
     * printed, not rethrown.
     */
    public String getConfigParams(String key) {
        String value = "";
        try {
            if (onlineParams == null) {
                String onlineStr = loadFromStorage("onlineJson2");
                String abStr = loadFromStorage("onlineJsonAb");
                applyOnlineConfig(onlineStr, abStr);
            }

            if (onlineParams.containsKey(key)) {
                value = onlineParams.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Adds the boot clock time passed since the save to the saved server time, e.g. server time
     * 1,000,000 saved at boot time 5,000 and read at boot time 8,000 gives 1,003,000.
     */
    public long getDynamicServerTime() {
        long localServerTime = getLocalServerTime();
        // 暂时无缓存时间
        if (localServerTime == 0) {
            return 0;
        }
        long bootTime = SystemClock.elapsedRealtime();
        long lastBootTime = loadBootElapsedTime();
        // A saved boot reading above the current one means the device rebooted since the save, so
        // the elapsed time is meaningless; the pair is cleared and 0 returned, as when no reading
        // was saved.
        if (lastBootTime == 0 || lastBootTime > bootTime) {
            resetDynamicTime();
            return 0;
        }
        return localServerTime + bootTime - lastBootTime;
    }

    /**
     * Reads the stored timezone string once, then returns it, or null when it is empty.
     */
    public String getExactServerTime() {
        if (serverTimezone == null) {
            serverTimezone = SharedPreferencesUtil.getInstance().getString(AppContext.curApp(), serverTzKey, "");
        }
        return TextUtils.isEmpty(serverTimezone) ? null : serverTimezone;
    }

    public boolean getHasLoadedOnlineConfigAtLaunch() {
        return loadedAtLaunch;
    }

    /**
     * Reads preferences only once; setDynamicTime and resetDynamicTime keep the field in step with
     * storage afterwards.
     */
    public long getLocalServerTime() {
        if (localServerTime == null) {
            localServerTime = SharedPreferencesUtil.getInstance().getLong(AppContext.curApp(), localTimeKey, 0L);
        }
        return localServerTime;
    }

    // 缓存生效的请求
    public void getOldAndSaveToCache(Context context, JsonObject abConfig) {
        // Cache hit path: the stored parameter JSON is reused, stamped with the current app
        // version under "_cur_req_ver", and saved again alongside the new A/B config.
        String onlineString = loadFromStorage("onlineJson2");
        try {
            // Empty or non-object stored JSON throws here, before anything is saved, so the catch
            // leaves both storage and memory unchanged.
            JsonObject dbJson = (JsonObject) new JsonParser().parse(onlineString);
            dbJson.addProperty(
                    "_cur_req_ver", AppContext.getVersionName(context));
            String result = dbJson.toString();
            saveAbData(abConfig);
            saveToStorage("onlineJson2", result);
            applyOnlineConfig(result, abConfig == null ? "" : abConfig.toString());
            OnlineConfigUtils.print("请求缓存生效中，缓存参数配置 = " + result);
        } catch (Exception e) {
            OnlineConfigUtils.print("请求缓存生效中，本地配置合并版本号失败, exception:" + e.getMessage());
        }
    }

    public String getOnlineParamHashCode() {
        return onlineParamHash;
    }

    /**
     * The counter is kept as a string in abValueMap beside the event payload; 0 means no report
     * has started for the key.
     */
    public int getRetryCount(String key) {
        int count = 0;
        String countKey = key + "_RETRY_COUNT";
        String value = abValueMap.get(countKey);
        if (value != null) {
            count = Integer.parseInt(value);
        }
        return count;
    }

    // 初始化 hashCode
    public void loadStorageRequestHash() {
        // Restores the hash saved by saveHashKey; an empty stored value leaves the current hash as
        // it is.
        String hashValue =
                SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "");
        if (!TextUtils.isEmpty(hashValue)) {
            onlineParamHash = hashValue;
            OnlineConfigUtils.print("getCachedRequestHash hashValue:" + hashValue);
        }
    }

    public void notifyLoadedOnlineConfigAtLaunch() {
        loadedAtLaunch = true;
        OnlineConfigUtils.print("通知在线参数已经拿到, 结果:" + loadedAtLaunch);
    }

    /**
     * Stores the caller's count string as given; the caller does the increment.
     */
    public void plusRetryCount(String key, String value) {
        String countKey = key + "_RETRY_COUNT";
        abValueMap.put(countKey, value);
    }

    /**
     * Removes the event, its payload and its counter from memory. The rest of the A/B map is
     * written back only on success, so an event dropped after failed retries stays in storage
     * until the A/B JSON is next written.
     */
    public void removeEvent(String eventKey, boolean isSuccess) {
        abValueMap.remove(eventKey);
        abKeyList.remove(eventKey);
        abValueMap.remove(eventKey + "_RETRY_COUNT");
        if (isSuccess) {
            JsonObject jsonObject = new Gson().toJsonTree(abValueMap).getAsJsonObject();
            // the retry counts of reports still in flight are not stored with the values
            jsonObject.keySet().removeIf(key -> key.endsWith("_RETRY_COUNT"));
            saveToStorage("onlineJsonAb", jsonObject.toString());
        }
    }

    /**
     * Clears the time pair in memory and storage, so getDynamicServerTime returns 0 until
     * setDynamicTime runs again.
     */
    public void resetDynamicTime() {
        localServerTime = 0L;
        bootElapsedTime = 0L;
        SharedPreferencesUtil.getInstance().setLong(AppContext.curApp(), localTimeKey, 0);
        SharedPreferencesUtil.getInstance().setLong(AppContext.curApp(), dynamicTimeKey, 0);
    }

    /**
     * A null config is stored as an empty string, which parseAbConfig treats as no A/B config and
     * empties both collections.
     */
    public void saveAbData(JsonObject jsonObject) {
        if (jsonObject != null) {
            OnlineConfigUtils.print("" + jsonObject);
            saveToStorage("onlineJsonAb", jsonObject.toString());
        } else {
            saveToStorage("onlineJsonAb", "");
        }
    }

    /**
     * Updates memory and storage together, so the hash survives a restart through
     * loadStorageRequestHash.
     */
    public void saveHashKey(String hashKey) {
        onlineParamHash = hashKey;
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "REQUEST_HASH_KEY", hashKey);
    }

    /**
     * Fresh response path: stamps the version into the caller's object itself, saves it and the
     * A/B config, then rebuilds the in-memory maps.
     */
    public void saveNewDataToCache(Context context, JsonObject jsonObject, JsonObject abConfig) {
        jsonObject.addProperty("_cur_req_ver", AppContext.getVersionName(context));
        String result = jsonObject.toString();
        saveAbData(abConfig);
        saveToStorage("onlineJson2", result);
        applyOnlineConfig(result, abConfig == null ? "" : abConfig.toString());
        OnlineConfigUtils.print("请求缓存不生效，保存下发的参数配置");
    }

    /**
     * Saves server time and the boot clock reading as a pair, since getDynamicServerTime needs
     * both to advance the time.
     */
    public void setDynamicTime(JsonElement jsonElement) {
        if (jsonElement != null) {
            // 记录服务器时间及当时的开机时长
            localServerTime = jsonElement.getAsLong();
            bootElapsedTime = SystemClock.elapsedRealtime();
            SharedPreferencesUtil.getInstance().setLong(AppContext.curApp(), localTimeKey, localServerTime);
            SharedPreferencesUtil.getInstance().setLong(AppContext.curApp(), dynamicTimeKey, bootElapsedTime);
        }
    }

    /**
     * A null element leaves the stored timezone unchanged.
     */
    public void setServerTZ(JsonElement jsonElement) {
        if (jsonElement != null) {
            String timezone = jsonElement.getAsString();
            if (timezone != null) {
                serverTimezone = timezone;
                SharedPreferencesUtil.getInstance().setString(AppContext.curApp(), serverTzKey, timezone);
            }
        }
    }

    /**
     * Reads pass through OnlineConfigUtils.decodeData, the counterpart of encodeData in
     * saveToStorage, so the two must change together.
     */
    private static String loadFromStorage(String key) {
        String data = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", key, "");
        return OnlineConfigUtils.decodeData(data);
    }

    private void saveToStorage(String key, String value) {
        String data = OnlineConfigUtils.encodeData(value);
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", key, data);
    }

    /**
     * Merges parameter JSON into onlineParams in place, then always reparses the A/B JSON and
     * passes the params to OssConfigLoader, even when the parameter JSON is empty or "{}" and the
     * old params are kept.
     */
    private void applyOnlineConfig(String onlineJson, String abJson) {
        if (onlineParams == null) {
            onlineParams = new ConcurrentHashMap<>();
        }
        if (!TextUtils.isEmpty(onlineJson) && !"{}".equals(onlineJson)) {
            try {
                JsonObject onlineObj = (JsonObject) new JsonParser().parse(onlineJson);
                for (String key : onlineObj.keySet()) {
                    String value = "";
                    JsonElement element = onlineObj.get(key);
                    // Strings, numbers and booleans keep their plain text; objects and arrays are
                    // stored as JSON text, e.g. the value {"a":1} becomes the string {"a":1}.
                    if (element != null && element.isJsonPrimitive()) {
                        value = element.getAsString();
                    } else if (element != null) {
                        value = element.toString();
                    }
                    if (value != null && key != null) {
                        onlineParams.put(key, value);
                    }
                }
                // old keys go only after the new values are in, so readers never see an empty map
                onlineParams.keySet().retainAll(onlineObj.keySet());
                EventFilterManager.getInstance().parseEventFilter(onlineObj.get("nds_event_filter"));
            } catch (Exception e) {
                // A failure anywhere in the merge empties the params rather than leaving them half
                // updated.
                onlineParams.clear();
            }
        }
        parseAbConfig(abJson);
        OssConfigLoader.loadOssMap(onlineParams);
    }

    /**
     * On valid JSON the map is swapped for a new one while the key list is refilled in place; a
     * value that getAsString cannot convert throws mid-loop and falls through to the clearing
     * below.
     */
    private void parseAbConfig(String abJson) {
        try {
            if (!TextUtils.isEmpty(abJson)) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(abJson).getAsJsonObject();
                if (jsonObject != null) {
                    abValueMap = new ConcurrentHashMap<>(4);
                    abKeyList.clear();
                    for (String key : jsonObject.keySet()) {
                        abKeyList.add(key);
                        abValueMap.put(key, jsonObject.get(key).getAsString());
                    }
                    OnlineConfigUtils.print(abValueMap.toString());
                    return;
                }
            }
        } catch (Exception e) {
            OnlineConfigUtils.print("解析AB配置出现异常");
        }
        // 没有有效的 AB 配置时清空
        if (abValueMap != null) {
            abValueMap.clear();
        }
        if (abKeyList != null) {
            abKeyList.clear();
        }
    }

    /**
     * Same one-time lazy read as getLocalServerTime, for the boot clock reading stored with the
     * server time.
     */
    private long loadBootElapsedTime() {
        if (bootElapsedTime == null) {
            bootElapsedTime = SharedPreferencesUtil.getInstance().getLong(AppContext.curApp(), dynamicTimeKey, 0L);
        }

        return bootElapsedTime;
    }
}
