/*
 * Read-only holder for an app id and an SDK key, with getters but no setters.
 */
package gson.config.bean.local;

/**
 * The ad config file's top fields.
 */
public class AdzConfig {
    private String appId;
    private String applovinSdkKey;

    public String getAppId() {
        return appId;
    }

    public String getApplovinSdkKey() {
        return applovinSdkKey;
    }
}
