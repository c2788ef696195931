package com.common.common;

import android.content.Context;

import com.common.common.utils.AppInstallInfo;
import com.common.common.utils.AppLauncherDay;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.LocationUtils;
import com.common.common.utils.Logger2;
import com.common.common.utils.ProjectLauncher;
import com.common.common.utils.TestDeviceReporter;
import com.common.game.GameBoxManagerTemplate;
import com.common.tasker.Task;

import java.util.HashMap;

import config.online.OnlineConfig;
import online.pelnemex.OnlineTimeAgent;
import version.VersionManager;
import work.log.LogSink;
import work.log.WorkManagerLogger;

/**
 * The app's start-up steps, named by the project files in assets (launch, start, agree, game,
 * resume).
 */
public class AppTask extends Task {
    private static final String TAG = "COM-AppTask";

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
                AppLauncherDay.getInstance().addeUserLauncher(context);
                break;
            case "workLog":
                WorkManagerLogger.init(Logger2.isShowLog(), null, new LogSink() {
                    @Override
                    public void printLog(String tag, String msg) {
                        Logger2.LogD(tag, msg);
                    }

                    @Override
                    public void upload(HashMap<String, Object> workTaskInfo) {
                        Logger2.LogD(TAG, "work task " + workTaskInfo);
                    }
                });
                break;
            case "onlineTime":
                OnlineTimeAgent.instance().init();
                break;
            case "gameBox":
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
            case "onlineTimeFront":
                OnlineTimeAgent.instance().inReFront();
                break;
            default:
                Logger2.LogE(TAG, "no step " + getName());
        }
    }
}
