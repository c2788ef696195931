/*
 * Lowercase string constants for market channel names, kept together so that channel checks
 * compare the same spellings.
 */
package com.common.common;

/**
 * Market channel names.
 */
public class Channel {
    public static final String GOOGLE = "google";
    public static final String SAMSUNG = "samsung";
    public static final String AMAZON = "amazon";
    public static final String HUAWEI = "huawei";
    public static final String HUAWEI_FOREIGN = "huaweiforeign";
    public static final String MIGUKY = "miguky";
}
