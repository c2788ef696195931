/*
 * Application subclass that the framework reaches statically through curApp or getInstance;
 * onCreate sets it before the launch project runs. It registers itself for activity callbacks and
 * counts started activities. When the count falls to zero the app is marked as in the background
 * and OnlineTimeAgent is told; the next start from zero runs the resume project. It also tracks
 * the last resumed activity and saves and restores the global params, with the launch intent among
 * them.
 */
package com.common.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.common.common.act.v2.ActivityRegistry;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.GlobalParams;
import com.common.common.utils.Logger2;
import com.common.common.utils.ProjectLauncher;
import com.common.common.workmanager.TaskRunner;

import java.util.concurrent.ExecutorService;

import online.pelnemex.OnlineTimeAgent;

/**
 * The app object: the Application that the framework reaches as AppContext.curApp() or
 * AppContext.getInstance(). It follows the activities to tell foreground from background.
 */
public class AppContext extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "COM-AppContext";
    private static final String GLOBE_INTENT_KEY = "globeIntent";
    /**
     * Null until onCreate. isDebugVersion, isBackground and getTopAct check for that before
     * reading it.
     */
    private static AppContext instance;

    private static boolean allowShowInter = true;

    private Activity topAct;
    /**
     * Activities started and not yet stopped; zero means no screen is visible.
     */
    private int startedActs;
    /**
     * Set only when the count falls to zero for an activity that is not finishing. This lets a
     * return from the background, and not the first launch, run the resume project.
     */
    private boolean wentBackground;

    public static AppContext curApp() {
        return instance;
    }

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance must be set before executeLaunch, because the launch steps reach the app
        // through curApp.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        Logger2.LogD(TAG, "onCreate " + getPackageName());
        ProjectLauncher.executeLaunch(this);
    }

    public static boolean isDebugVersion() {
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static AppType getAppType() {
        return AppType.GAME;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // If the package info cannot be read, the version name is "".
            return "";
        }
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's key (manifest meta-data UMENG_APPKEY).
     */
    public static String getUmengAppKey() {
        return DisplayUtils.getAppKey(ChannelConfig.APP_KEY.name, instance);
    }

    /**
     * The version type of the local settings, such as HIDDEN_LOGIN_BTN.
     */
    public static String getAppVerType() {
        return AdsConfig.getAdsContantValueString("AppVerType", "");
    }

    public static ExecutorService getThreadPool() {
        return TaskRunner.getCachePool();
    }

    /**
     * Whether an interstitial may show when the app comes back; off while the user is sent away.
     */
    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public Activity getMainAct() {
        return ActivityRegistry.getInstance().getGameTemplate().getAct();
    }

    public static boolean isBackground() {
        // Before onCreate the app counts as being in the background.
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
        // If the start activity is registered this is a normal start and nothing is restored.
        // Otherwise the saved global params are loaded back as a side effect of the check.
        if (ActivityRegistry.getInstance().hasStartAct(this)) {
            return false;
        }
        restoreAppInfo();
        return true;
    }

    public void restoreAppInfo() {
        Logger2.LogD(TAG, "restoreAppInfo");
        GlobalParams params = GlobalParams.getInstance();
        params.restoreGParamMap(this);
        // The launch intent is put back only when saveAppInfo had stored it.
        if (params.getGParamObject(GLOBE_INTENT_KEY) != null) {
            params.setGlobeIntent(params.getGParamValue(GLOBE_INTENT_KEY));
        }
    }

    /**
     * Saves the global params, with the launch payload among them.
     */
    public void saveAppInfo() {
        GlobalParams params = GlobalParams.getInstance();
        params.setGParamValue(GLOBE_INTENT_KEY, params.getGlobeIntent());
        params.saveGParamMap(this);
    }

    public void onResume(Activity act) {
        topAct = act;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count, so only the step from 0 to 1 after a trip to the
        // background runs executeResume. Moving between two screens takes the count from 1 to 2
        // and does nothing.
        if (startedActs++ == 0 && wentBackground) {
            wentBackground = false;
            Logger2.LogD(TAG, "back to the foreground");
            ProjectLauncher.executeResume(this);
        }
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
        // The pre-decrement tests the new count. Reaching 0 while the activity is finishing, as
        // when the last screen closes, does not count as going to the background.
        if (--startedActs == 0 && !activity.isFinishing()) {
            wentBackground = true;
            Logger2.LogD(TAG, "in the background");
            OnlineTimeAgent.instance().inBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topAct == activity) {
            topAct = null;
        }
        // OnlineTimeAgent is told of the finish only when the finishing activity is the main game
        // activity itself.
        if (activity.isFinishing() && activity == getMainAct()) {
            OnlineTimeAgent.instance().inFinish();
        }
    }
}
