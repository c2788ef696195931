package com.common.common.utils;

import android.util.Log;

import com.common.common.AppContext;

/**
 * The framework's logger. Every other log name of the framework points here.
 */
public class Logger2 {
    private static final String TAG = "COM-Logger";

    /**
     * A folder for test tools; empty means the default location.
     */
    public static String logFilePath = "";

    public static boolean isShowLog() {
        return AppContext.isDebugVersion();
    }

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void noRemoveLogD(String tag, String msg) {
        LogD(tag, msg);
    }

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
