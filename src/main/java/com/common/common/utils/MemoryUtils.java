package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    public static boolean sysLowMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.lowMemory;
    }
}
