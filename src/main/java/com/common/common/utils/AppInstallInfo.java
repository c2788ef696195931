/*
 * A singleton that stores the version name under install_version the first time getInstallVersion
 * runs and never overwrites it afterwards. The other checks all go through that method, so
 * whichever check is called first records the version.
 */
package com.common.common.utils;

import android.content.Context;

import com.common.common.AppContext;

/**
 * The version the app was first installed at, kept at its first launch.
 */
public class AppInstallInfo {
    private static final String INSTALL_VERSION_KEY = "install_version";
    private static final AppInstallInfo instance = new AppInstallInfo();

    private boolean firstLaunch;

    public static AppInstallInfo getInstance() {
        return instance;
    }

    public synchronized String getInstallVersion(Context context) {
        String version = SharedPreferencesUtil.getInstance().getString(context, INSTALL_VERSION_KEY, null);
        // Only the call that finds no stored value sets firstLaunch, so the flag is true in that
        // one process and false in every later one.
        if (version == null) {
            version = AppContext.getVersionName(context);
            SharedPreferencesUtil.getInstance().setString(context, INSTALL_VERSION_KEY, version);
            firstLaunch = true;
        }
        return version;
    }

    /**
     * Whether the running version is the one first installed (no update since).
     */
    public boolean isInstallVersion(Context context) {
        // Installed at 1.2 and updated to 1.3: the stored "1.2" is compared against "1.3", which
        // gives false.
        return getInstallVersion(context).equals(AppContext.getVersionName(context));
    }

    /**
     * Whether this process runs the app's first launch.
     */
    public boolean isFirstLaunch(Context context) {
        getInstallVersion(context);
        return firstLaunch;
    }

    public long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // Returns 0 when the package lookup fails.
            return 0L;
        }
    }
}
