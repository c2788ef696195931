/*
 * A shared instance with two public, mutable string fields that start empty and are assigned from
 * outside.
 */
package com.jh.sdk;

/**
 * Ad settings handed in by a host when the framework runs as an SDK; empty in the app.
 */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public String appId = "";
    public String applovinSdkKey = "";

    public static SdkConfig getInstance() {
        return instance;
    }
}
