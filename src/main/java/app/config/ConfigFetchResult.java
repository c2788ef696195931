/*
 * Pairs two flags from a config fetch; needsRefresh selects callback result 2.
 */
package app.config;

class ConfigFetchResult {
    public boolean newConfig;
    public boolean needsRefresh;

    public ConfigFetchResult(boolean newConfig, boolean needsRefresh) {
        this.newConfig = newConfig;
        this.needsRefresh = needsRefresh;
    }
}
