/*
 * Each constant carries a lower-case business name through getBizName, so CDN.getBizName() gives
 * "cdn" while name() gives "CDN".
 */
package com.common.common;

/**
 * The framework's server kinds, by business name.
 */
public enum HostConstants {
    DADS("dads"),
    REMOTECFG("remotecfg"),
    CDN("cdn"),
    ANNOUNCEMENT("announcement");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
