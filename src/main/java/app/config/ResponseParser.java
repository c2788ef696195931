/*
 * Turns the config server's JSON answer into cache updates and a ConfigFetchResult for the
 * fetcher. A code other than "0000", or a failed OSS sync, throws, and RetryTask counts that as a
 * failed attempt. Every good answer stores the server time and zone. A use_cache answer then keeps
 * the old params, and any other answer saves the new hash and params.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the config server's answer into the cache:
 * {"code":"0000", "server_time":ms, "server_tz":zone, "cache_code":hash of the params,
 * "use_cache":true when the client's params are current, "params":{..}, "ab":{key:value},
 * and the OSS file fields that OssConfigLoader reads}.
 */
class ResponseParser {
    private final OnlineConfigFetcher fetcher;
    private final ConfigCache cache;
    private final OnlineConfigManager manager;

    ResponseParser(OnlineConfigFetcher fetcher, ConfigCache cache, OnlineConfigManager manager) {
        this.fetcher = fetcher;
        this.cache = cache;
        this.manager = manager;
    }

    ConfigFetchResult parse(Context context, String response) throws Exception {
        JsonObject answer = JsonParser.parseString(response).getAsJsonObject();
        String code = answer.get("code").getAsString();
        if (!"0000".equals(code)) {
            throw new IllegalStateException("config server answered " + code);
        }
        cache.setDynamicTime(answer.get("server_time"));
        cache.setServerTZ(answer.get("server_tz"));
        // The ab object is optional, and both paths accept null when it is missing.
        JsonObject ab = answer.has("ab") ? answer.getAsJsonObject("ab") : null;
        if (answer.has("use_cache") && answer.get("use_cache").getAsBoolean()) {
            cache.getOldAndSaveToCache(context, ab);
            // Nothing new was stored, so both flags are false.
            return new ConfigFetchResult(false, false);
        }
        // The OSS sync runs before the hash and params are saved, so a failed sync leaves the old
        // hash and params in the cache.
        if (!new OssConfigLoader(fetcher, manager).syncOssConfig(context, answer)) {
            throw new IllegalStateException("OSS files not loaded");
        }
        String oldHash = cache.getOnlineParamHashCode();
        String newHash = answer.get("cache_code").getAsString();
        cache.saveHashKey(newHash);
        cache.saveNewDataToCache(context, answer.getAsJsonObject("params"), ab);
        // The second flag is true only when an earlier hash existed and differs from the new one.
        // For example, old "a1" and new "b2" give (true, true), while a first fetch with no stored
        // hash gives (true, false).
        return new ConfigFetchResult(true, oldHash != null && !TextUtils.equals(oldHash, newHash));
    }
}
