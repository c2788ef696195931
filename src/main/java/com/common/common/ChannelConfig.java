/*
 * APP_KEY is the only constant, and its public name field holds the manifest meta-data key text,
 * while the enum's own name() method still returns "APP_KEY".
 */
package com.common.common;

/**
 * Channel rules: paid markets, Huawei's markets, and the manifest key of the app key.
 */
public enum ChannelConfig {
    APP_KEY("UMENG_APPKEY");

    public static final String[] NOT_FREE_MARKETS = {Channel.AMAZON};
    public static final String[] HUAWEI_MARKETS = {Channel.HUAWEI, Channel.HUAWEI_FOREIGN};

    public final String name;

    ChannelConfig(String name) {
        this.name = name;
    }
}
