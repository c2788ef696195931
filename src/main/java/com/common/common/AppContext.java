package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.common.common.act.v2.ActivityRegistry;
import com.common.common.utils.GlobalParams;
import com.common.common.utils.Logger2;

/**
 * The app object: the Application that the framework reaches as AppContext.curApp() or
 * AppContext.getInstance(). It follows the activities to tell foreground from background.
 */
public class AppContext extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "COM-AppContext";
    private static AppContext instance;

    private Activity topAct;
    private int startedActs;

    public static AppContext curApp() {
        return instance;
    }

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        Logger2.LogD(TAG, "onCreate " + getPackageName());
    }

    public static boolean isDebugVersion() {
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isBackground() {
        return instance == null || instance.startedActs == 0;
    }

    public static Activity getTopAct() {
        return instance == null ? null : instance.topAct;
    }

    /**
     * Whether this process was started by the system for a screen other than the start screen
     * (the process was restored); app info is restored then.
     */
    public boolean isRestored() {
        if (ActivityRegistry.getInstance().hasStartAct(this)) {
            return false;
        }
        restoreAppInfo();
        return true;
    }

    public void restoreAppInfo() {
        Logger2.LogD(TAG, "restoreAppInfo");
        GlobalParams.getInstance().restoreGParamMap(this);
    }

    public void saveAppInfo() {
        GlobalParams.getInstance().saveGParamMap(this);
    }

    public void onResume(Activity act) {
        topAct = act;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActs++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActs--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topAct == activity) {
            topAct = null;
        }
    }
}
