/*
 * Singleton that initializes the Odeeo SDK and relays the result. initPlatforSDK re-applies the
 * current regulation type, turns off SDK logging, registers an init listener and calls initialize
 * with FIRSTID. Success, failure, and any exception thrown by initialize are each posted to a
 * main-thread handler as OnInitSuccess or OnInitFaile. updatePrivacyStates marks the SDK
 * child-directed according to the age restriction check.
 */
package com.ads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.jh.utils.AgeRestrictionUtils;

import io.odeeo.sdk.OdeeoSDK;
import io.odeeo.sdk.common.LogLevel;
import io.odeeo.sdk.common.SdkInitializationListener;

public class OdeeoSdkManager extends BaseSdkAdapter {

    private static OdeeoSdkManager instance;
    private Handler handler;

    private OdeeoSdkManager() {
        TAG = "OdeeoInitManager ";
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the instance lazily, checking again inside the class lock before constructing it.
     */
    public static OdeeoSdkManager getInstance() {
        if (instance == null) {
            synchronized (OdeeoSdkManager.class) {
                if (instance == null) {
                    instance = new OdeeoSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        OdeeoSDK.forceRegulationType(OdeeoSDK.getRegulationType());
        OdeeoSDK.setLogLevel(LogLevel.None);

        // The listener is registered before initialize, so callbacks fired during that call are
        // caught.
        OdeeoSDK.setOnInitializationListener(new SdkInitializationListener() {
            @Override
            public void onInitializationFailed(int i, @NonNull String msg) {
                log("初始化失败 " + i + " msg " + msg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnInitFaile(msg);
                    }
                });
            }

            @Override
            public void onInitializationSucceed() {
                log("初始化成功");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnInitSuccess("");
                    }
                });
            }
        });
        try {
            OdeeoSDK.initialize(context, FIRSTID);
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnInitFaile("error");
                }
            });
        }
    }

    @Override
    public void updatePrivacyStates() {
        OdeeoSDK.setIsChildDirected(AgeRestrictionUtils.isAgeRestrictedUser());
    }
}
