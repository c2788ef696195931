/*
 * Static entry points that read the app label, open the terms and privacy pages from AdsConfig
 * values, and start a third-party sign-in. A failed sign-in is logged and shown as a toast. Pages
 * open from the top activity when there is one, else from the application context.
 */
package com.common.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.common.AdsConfig;
import com.common.common.AppContext;
import com.common.common.R;
import com.common.common.login.LoginManager;
import com.common.common.utils.Logger2;
import com.common.common.utils.ToastUtils;

/**
 * The game screen's helper calls that the framework makes in the game's name.
 */
public class GameActHelper {
    private static final String TAG = "COM-GameActHelper";

    public static String getAppNameStatic() {
        Context app = AppContext.curApp();
        return String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    public static void gotoTermsServiceStatic() {
        // An absent key gives an empty URL. openPage still tries to open it, and a failed start is
        // only logged.
        openPage(AdsConfig.getAdsContantValueString("TermsServiceUrl", ""));
    }

    public static void gotoPrivacyPolicyStatic() {
        openPage(AdsConfig.getAdsContantValueString("PrivacyPolicyUrl", ""));
    }

    /**
     * The game asks the user to sign in: on success the user is handed on, on failure told.
     */
    public static void loginStatic() {
        LoginManager.getInstance().reLoginThirdSDK(false, new GameActLoginListener());
    }

    /**
     * A sign-in from the game screen failed: the user is told.
     */
    public static void handleLoginFailure(int code, String msg) {
        Logger2.LogE(TAG, "sign-in failed " + code + ": " + msg);
        Context context = AppContext.curApp();
        // showToastInThread posts to the main looper, so this may be called from any thread.
        ToastUtils.getInstances().showToastInThread(context, context.getString(R.string.login_failed_hint), false);
    }

    private static void openPage(String url) {
        Logger2.LogD(TAG, "open " + url);
        Context context = AppContext.getTopAct() != null ? AppContext.getTopAct() : AppContext.curApp();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may be the application, which can only start an activity in a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.LogE(TAG, "no browser for " + url);
        }
    }
}
