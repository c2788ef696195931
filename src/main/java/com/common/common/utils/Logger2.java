/*
 * Writes each line to logcat and, when setRecord has set a writer, to that writer too. record
 * reads the volatile field once and locks on the writer, so lines from different threads do not
 * interleave. The writer is dropped on its first IOException.
 */
package com.common.common.utils;

import android.util.Log;

import java.io.IOException;
import java.io.Writer;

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

    private static volatile Writer record;

    /**
     * From now on, each log line is also written there.
     */
    public static void setRecord(Writer writer) {
        record = writer;
    }

    private static void record(String level, String tag, String msg) {
        Writer writer = record;
        if (writer != null) {
            synchronized (writer) {
                try {
                    writer.write(level + "/" + tag + ": " + msg + "\n");
                    writer.flush();
                } catch (IOException e) {
                    // After one failed write, recording stops for all threads until setRecord is
                    // called again.
                    record = null;
                }
            }
        }
    }

    public static boolean isShowLog() {
        return AppContext.isDebugVersion();
    }

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        // String.valueOf turns a null message into "null", since Log rejects a null message.
        Log.d(tag, String.valueOf(msg));
        record("D", tag, msg);
    }

    public static void noRemoveLogD(String tag, String msg) {
        LogD(tag, msg);
    }

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        record("E", tag, msg);
    }

    public static void LogE(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        // Only the throwable's toString is recorded, not its stack trace.
        record("E", tag, msg + " " + tr);
    }
}
