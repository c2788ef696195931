/*
 * True when the system reports available memory below its low-memory threshold.
 */
package com.common.common.utils;

import android.content.Context;

public class MemoryUtils {
    public static boolean sysLowMemory(Context context) {
        return DevicesUtils.memoryInfo(context).lowMemory;
    }
}
