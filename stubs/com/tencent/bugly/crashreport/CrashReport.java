/*
 * Keeps crash reports in the static reports list rather than sending them to Bugly's servers.
 * initCrashReport installs a default handler that records through crashed and then calls whatever
 * handler was installed before it.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent Bugly's crash reporting, whose servers can't be had: set up with an app id,
 * it catches the app's uncaught exceptions, asks the crash callback for its extras and keeps each
 * report (crashes and caught exceptions posted) in reports, then lets the crash go on.
 */
public class CrashReport {
    public static String appId;
    public static String userId;
    public static boolean debug;
    public static UserStrategy strategy;
    public static final List<Report> reports = new CopyOnWriteArrayList<>();

    public static class Report {
        public final boolean crash;
        public final Throwable throwable;
        public final Map<String, String> extras;

        Report(boolean crash, Throwable throwable, Map<String, String> extras) {
            this.crash = crash;
            this.throwable = throwable;
            this.extras = extras;
        }
    }

    public abstract static class CrashHandleCallback {
        public abstract Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStackTrace);
    }

    public static class UserStrategy {
        public String appChannel;
        public String deviceModel;
        public String deviceId;
        public boolean catchAnrTrace;
        public boolean recordAnrMainStack;
        public CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public void setDeviceModel(String model) {
            deviceModel = model;
        }

        public void setDeviceID(String id) {
            deviceId = id;
        }

        public void setEnableCatchAnrTrace(boolean enable) {
            catchAnrTrace = enable;
        }

        public void setEnableRecordAnrMainStack(boolean enable) {
            recordAnrMainStack = enable;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }
    }

    public static void initCrashReport(Context context, String id, boolean isDebug, UserStrategy userStrategy) {
        appId = id;
        debug = isDebug;
        strategy = userStrategy;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            crashed(error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    /**
     * What the installed handler does with a crash: the callback's extras go with the report.
     */
    public static void crashed(Throwable error) {
        StringWriter stack = new StringWriter();
        error.printStackTrace(new PrintWriter(stack));
        Map<String, String> extras = strategy == null || strategy.crashHandleCallback == null ? null
                : strategy.crashHandleCallback.onCrashHandleStart(0, error.getClass().getName(), String.valueOf(error.getMessage()), stack.toString());
        reports.add(new Report(true, error, extras));
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Does nothing in this stub, unlike Bugly, which turns on collecting every thread's stack for
     * crash and ANR reports.
     */
    public static void setAllThreadStackEnable(Context context, boolean crash, boolean anr) {
    }

    public static void postCatchedException(Throwable throwable) {
        if (appId != null) {
            reports.add(new Report(false, throwable, null));
        }
    }
}
