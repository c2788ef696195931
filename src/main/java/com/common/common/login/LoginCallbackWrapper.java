/*
 * Sits between the third-party login call and the caller's LoginCallback. On success it removes
 * LoginManager's touch-blocking view, tags the user as SDK and passes the user on. On failure it
 * either shows a retry/exit dialog stored in manager.loginDialog, or forwards the error.
 */
package com.common.common.login;

import android.app.Activity;
import android.app.AlertDialog;

import com.common.game.LoginBridge.LoginCallback;

class LoginCallbackWrapper implements LoginCallback {
    final LoginManager manager;
    final LoginCallback callback;

    /**
     * When true, failures go to the retry/exit dialog and never reach callback.onLoginFailed.
     */
    final boolean showInterrupt;

    final Activity activity;

    LoginCallbackWrapper(LoginManager manager, LoginCallback callback, boolean showInterrupt, Activity activity) {
        this.manager = manager;
        this.callback = callback;
        this.showInterrupt = showInterrupt;
        this.activity = activity;
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        manager.log("onLoginSuccess");
        /*********** 登录成功，移除模态 *************/
        manager.removeInterruptView();
        userInfo.type = UserInfo.UserType.SDK;
        // callback may be null, since forceLogin passes none; the overlay removal above still
        // runs.
        if (callback != null) {
            callback.onLoginSuccess(userInfo);
        }
    }

    @Override
    public void onLoginFailed(int code, String msg) {
        manager.log("onLoginFailed");
        // Closes the dialog from an earlier failure before a new one replaces it in
        // manager.loginDialog.
        if (manager.loginDialog != null && manager.loginDialog.isShowing()) {
            manager.loginDialog.dismiss();
        }
        if (showInterrupt) {
            // If the activity is null or finishing, nothing is shown and the failure is not passed
            // to callback either.
            if (activity != null && !activity.isFinishing()) {
                // Texts are looked up by resource name in the activity's own package, so each
                // named string resource must exist there.
                int titleID = activity.getResources().getIdentifier("login_title", "string", activity.getPackageName());
                String title = activity.getString(titleID);
                int msgID = activity.getResources().getIdentifier("login_hint", "string", activity.getPackageName());
                String message = activity.getString(msgID);
                int retryID = activity.getResources().getIdentifier("login_again", "string", activity.getPackageName());
                String retryText = activity.getString(retryID);
                int exitID = activity.getResources().getIdentifier("exit_app", "string", activity.getPackageName());
                String exitText = activity.getString(exitID);
                int toastID = activity.getResources().getIdentifier("login_failed_hint", "string", activity.getPackageName());
                String toastText = activity.getString(toastID);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setTitle(title).setMessage(message).setPositiveButton(retryText, new RetryClickListener(LoginCallbackWrapper.this)).setNegativeButton(exitText, new ExitClickListener(LoginCallbackWrapper.this, toastText));
                // Not cancelable, so the back key or outside taps cannot close it; the user has to
                // pick retry or exit.
                builder.setCancelable(false);
                manager.loginDialog = builder.create();
                manager.loginDialog.show();
            }
        } else {
            if (callback != null) {
                callback.onLoginFailed(code, msg);
            }
        }
    }
}
