/*
 * One start-up step of the task framework. The name from getName picks which part of the app run
 * initialises. Most steps call static helpers directly. Provider steps look their provider up in
 * ProviderManager, so they depend on the "providers" step, which maps each provider interface to
 * an implementation class name. An unknown name is only logged as an error.
 */
package com.common.common;

import android.content.Context;

import com.common.common.act.v2.ActivityRegistry;
import com.common.common.login.LoginManager;
import com.common.common.managers.ManagerClient;
import com.common.common.utils.AppInstallInfo;
import com.common.common.utils.AppLauncherDay;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.LocationUtils;
import com.common.common.utils.Logger2;
import com.common.common.utils.ProjectLauncher;
import com.common.common.utils.TestDeviceReporter;
import com.common.game.GameBoxManagerTemplate;
import com.common.common.workmanager.CacheTask;
import com.common.common.workmanager.TaskRunner;
import com.common.route.age.AgeProvider;
import com.common.route.announcement.AnnouncementProvider;
import com.common.route.deviceinfo.DeviceInfoProvider;
import com.common.route.gaid.GaidProvider;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.installreferrer.InstallReferrerProvider;
import com.common.route.log.LogRecordProvider;
import com.common.route.logcat.LogcatProvider;
import com.common.route.onesignal.OneSignalProvider;
import com.common.route.photopick.PhotoPickProvider;
import com.common.route.statistic.af.AppsFlyerProvider;
import com.common.route.statistic.bugly.BuglyProvider;
import com.common.route.statistic.firebase.FCMProvider;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.common.route.upgrade.ForceUpdateProvider;
import com.common.tasker.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import config.online.OnlineConfig;
import consent.ConsentManager;
import online.pelnemex.OnlineTimeAgent;
import router.ProviderManager;
import statistics.AppsFlyerHelper;
import statistics.StatisticHelper;
import version.VersionManager;
import work.log.LogSink;
import work.log.WorkManagerLogger;

/**
 * The app's start-up steps, named by the project files in assets (launch, start, agree, game,
 * resume).
 */
public class AppTask extends Task {
    private static final String TAG = "COM-AppTask";

    /**
     * Returns whatever ProviderManager holds for the interface. The steps below call methods on
     * the result directly, so each of them needs its provider registered by the "providers" step
     * first.
     */
    private static <T> T provider(Class<T> providerClass) {
        return ProviderManager.getInstance().getSingleProvider(providerClass);
    }

    /**
     * Each route provider under its interface.
     */
    private static void registerProviders() {
        // Implementations are named by string rather than by class literal, so renaming or moving
        // one of them must also be done here. For example, the announcement entry matches the
        // package and name of AnnouncementProviderImp.
        ManagerClient.registerManager(AppsFlyerProvider.class, "app.provider.AppsFlyerProviderImp");
        ManagerClient.registerManager(FirebaseProvider.class, "app.provider.FirebaseProviderImp");
        ManagerClient.registerManager(FCMProvider.class, "app.provider.FcmProviderImp");
        ManagerClient.registerManager(OneSignalProvider.class, "app.provider.OneSignalProviderImp");
        ManagerClient.registerManager(BuglyProvider.class, "app.provider.BuglyProviderImp");
        ManagerClient.registerManager(GaidProvider.class, "app.provider.GaidProviderImp");
        ManagerClient.registerManager(DeviceInfoProvider.class, "app.provider.DeviceInfoImpl");
        ManagerClient.registerManager(LogRecordProvider.class, "app.provider.LogRecordProviderImp");
        ManagerClient.registerManager(LogcatProvider.class, "app.provider.LogcatProviderImp");
        ManagerClient.registerManager(InstallReferrerProvider.class, "referrer.InstallReferrerManager");
        ManagerClient.registerManager(GivenGiftProvider.class, "app.provider.GivenGiftProviderImp");
        ManagerClient.registerManager(PhotoPickProvider.class, "app.provider.PhotoPickProviderImp");
        ManagerClient.registerManager(AgeProvider.class, "dialog.AgeDialogProvider");
        ManagerClient.registerManager(ForceUpdateProvider.class, "dialog.ForceUpdateManager");
        ManagerClient.registerManager(AnnouncementProvider.class, "announcement.AnnouncementProviderImp");
    }

    @Override
    public void run(Context context) {
        switch (getName()) {
            case "otherProcess":
                ProjectLauncher.registerApplicationForOtherProcess(context);
                break;
            case "version":
                Logger2.LogD(TAG, "framework " + VersionManager.getInstance().getVersion());
                break;
            case "channel":
                ChannelUtil.instance().init(context);
                break;
            case "launchDay":
                AppInstallInfo.getInstance().getInstallVersion(context);
                // Reads the installed version and then records today's launch.
                AppLauncherDay.getInstance().addeUserLauncher(context);
                break;
            case "workLog":
                // WorkManagerLogger receives the log switch, the cmwm_sampling_rate online setting
                // and a sink. The sink prints through Logger2 and uploads each work task's info as
                // a cmwm_task event, which passes through onNewEvent like any other event. The
                // sampling rate is whatever the online config holds when this step runs.
                WorkManagerLogger.init(Logger2.isShowLog(), AppEventManager.getOnlineConfigParams("cmwm_sampling_rate"), new LogSink() {
                    @Override
                    public void printLog(String tag, String msg) {
                        Logger2.LogD(tag, msg);
                    }

                    @Override
                    public void upload(HashMap<String, Object> workTaskInfo) {
                        AppEventManager.onNewEvent("cmwm_task", workTaskInfo);
                    }
                });
                break;
            case "onlineTime":
                OnlineTimeAgent.instance().init();
                OnlineTimeAgent.instance().addTimeCallbck(AppsFlyerHelper::onEventOnLineTime);
                break;
            case "gameBox":
                // This step and "appsFlyer" cast the context, so they must be given the AppContext
                // itself. Any other Context throws ClassCastException.
                GameBoxManagerTemplate.getInstance().initSDK((AppContext) context);
                break;
            case "testDevice":
                TestDeviceReporter.uploadDevice();
                break;
            case "location":
                LocationUtils.requestLocation(new LocationUtils.LocationCallback() {
                    @Override
                    public void onSuccess(String json) {
                        Logger2.LogD(TAG, "location " + json);
                        try {
                            // A missing country key sets "" through optString. An unreadable
                            // answer is logged, and no country is set.
                            ConsentManager.setLocationCountry(new JSONObject(json).optString("country"));
                        } catch (JSONException e) {
                            Logger2.LogE(TAG, "location answer unreadable: " + json);
                        }
                    }

                    @Override
                    public void onFail(String errInfo) {
                        Logger2.LogD(TAG, "location failed " + errInfo);
                    }
                });
                break;
            case "onlineConfig":
                OnlineConfig.updateOnlineConfig();
                break;
            case "providers":
                registerProviders();
                break;
            case "appsFlyer":
                // The EEA flag comes from LocationUtils' local config, not from the "location"
                // step's request, whose answer arrives asynchronously.
                AppsFlyerHelper.initSDK((AppContext) context, LocationUtils.isLocalConfigInEEA());
                break;
            case "appsFlyerStart":
                AppsFlyerHelper.manualStartLogSession();
                break;
            case "firebase":
                // Firebase itself is initialised before its remote config.
                provider(FirebaseProvider.class).firebaseInit(context);
                provider(FirebaseProvider.class).fireConfigInit();
                break;
            case "fcm":
                provider(FCMProvider.class).fcmInit();
                break;
            case "oneSignal":
                provider(OneSignalProvider.class).initSDK();
                break;
            case "bugly":
                provider(BuglyProvider.class).initBugly(context);
                break;
            case "logRecord":
                provider(LogRecordProvider.class).startRecord(context);
                break;
            case "gaid":
                // The GAID lookup runs on the cache pool as a named CacheTask, not on the thread
                // that runs the steps.
                TaskRunner.runCache(new CacheTask("gaid") {
                    @Override
                    protected void execute() {
                        provider(GaidProvider.class).initGaid();
                    }
                });
                break;
            case "installReferrer":
                provider(InstallReferrerProvider.class).initInstallReferrer();
                break;
            case "nextDay":
                StatisticHelper.onEventNextDayStart(context);
                AppsFlyerHelper.onEventNextDayStart(context);
                break;
            case "forceUpdate":
                // The force-update check is started against the activity the registry currently
                // holds.
                provider(ForceUpdateProvider.class).startCheck(ActivityRegistry.getInstance().getAct());
                break;
            case "forceLogin":
                LoginManager.getInstance().forceLogin();
                break;
            case "onlineTimeFront":
                OnlineTimeAgent.instance().inReFront();
                break;
            default:
                // A misspelled step name only produces this log line; nothing is initialised for
                // it.
                Logger2.LogE(TAG, "no step " + getName());
        }
    }
}
