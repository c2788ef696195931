/*
 * Drives third-party login through a lazily created singleton. reLoginThirdSDK can lay a
 * touch-swallowing overlay over the game activity, closes any open login dialog and hands a
 * LoginCallbackWrapper to PayManagerHelper. That wrapper later calls removeInterruptView on
 * success or fills loginDialog on failure. forceLogin starts this flow, with the overlay, when its
 * config switch equals 1.
 */
package com.common.common.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.common.AdsConfig;
import com.common.common.AppContext;
import com.common.common.AppEventManager;
import com.common.common.act.v2.ActivityRegistry;
import com.common.common.helper.PayManagerHelper;
import com.common.common.utils.Logger2;
import com.common.common.utils.ObjectUtil;

import crypto.StringDecryptor;
import com.common.game.LoginBridge.LoginCallback;

public class LoginManager {
    private static volatile LoginManager instance;

    private LoginManager() {
    }

    /**
     * Reads AppLoginType from AdsConfig with default 30, and returns 0 when the version type
     * contains HIDDEN_LOGIN_BTN unless the type is 2; e.g. 30 with that flag gives 0, while 2
     * stays 2.
     */
    public static int getAppLoginType(Context context) {
        int type = AdsConfig.getAdsContantValueInt("AppLoginType", 30);

        //版本类型要求隐藏登陆按钮时返回0
        String verType = AppContext.getAppVerType();
        if (verType.contains("HIDDEN_LOGIN_BTN")&&type!=2) {
            return 0;
        }
        return type;
    }

    public static LoginManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads from both constructing, and volatile publishes the finished object.
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    final void log(String msg) {
        Logger2.LogD("COM-Login", msg);
    }


    public void forceLogin() {
        log("forceLogin");
        String paramsJson = AppEventManager.getOnlineConfigParams(AppContext.getInstance().getMainAct(),
                StringDecryptor.decrypt(new byte[]{71, 65, 87, 124, 69, 76, 81, 64, 70, 124, 79, 76, 68, 74, 77},
                        new byte[]{35}));
        // The AdsConfig value, default 0, is passed as the default when the online parameter is
        // converted to an int.
        int paramsValue = AdsConfig.getAdsContantValueInt("forceLogin", 0);

        paramsValue = ObjectUtil.ObjectToIntDef(paramsJson, paramsValue);
        log("forceLogin:" + paramsValue);
        if (paramsValue == 1) {
            reLoginThirdSDK(true, null);
        }
    }

    /**
     * Written by LoginCallbackWrapper when it builds the retry/exit dialog; kept here so each new
     * attempt can dismiss it.
     */
    AlertDialog loginDialog;

    /**
     * Non-null while the overlay is attached; the null check below stops a repeat call from
     * stacking a second overlay.
     */
    private View interruptView;

    public void reLoginThirdSDK(boolean showInterrupt, final LoginCallback callback) {
        log("reLoginThirdSDK");
        Activity activity = ActivityRegistry.getInstance().getGameTemplate().getAct();
        if (interruptView == null) {
            if (showInterrupt) {
                if (activity != null && !activity.isFinishing()) {
                    // 全屏透明视图，登录期间拦截所有触摸事件
                    interruptView = new View(activity);
                    interruptView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true consumes every touch, so the game underneath gets
                            // none during login.
                            return true;
                        }
                    });
                    activity.addContentView(interruptView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }

        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }


        PayManagerHelper.getInstance().thirdUserLogin(new LoginCallbackWrapper(this, callback, showInterrupt, activity));
    }

    public void removeInterruptView() {
        if (interruptView != null) {
            // The parent is looked up at removal time; the field is then cleared so the next login
            // can attach a fresh overlay.
            ViewGroup parentView = (ViewGroup) interruptView.getParent();
            if (parentView != null) {
                parentView.removeView(interruptView);
            }
            interruptView = null;
        }
    }


}
