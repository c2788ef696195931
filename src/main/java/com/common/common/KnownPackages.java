/*
 * A fixed array of market package names whose order matters: DisplayUtils.getChannelApp reads
 * index 7, the last entry, so inserting an entry before it changes that result.
 */
package com.common.common;

/**
 * Packages of known app markets.
 */
public class KnownPackages {
    public static final String[] PACKAGES = {
            "com.tencent.android.qqdownloader",
            "com.qihoo.appstore",
            "com.xiaomi.market",
            "com.huawei.appmarket",
            "com.oppo.market",
            "com.bbk.appstore",
            "com.sec.android.app.samsungapps",
            "com.android.vending"
    };
}
