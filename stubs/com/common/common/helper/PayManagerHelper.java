package com.common.common.helper;

import android.os.Handler;
import android.os.Looper;

import com.common.common.login.UserInfo;
import com.common.game.LoginBridge;

/**
 * Stand-in for the pay module's third-party sign-in, a sign-in service that is not rebuilt here:
 * nobody is signed in unless a test's own call signs a user in (signIn).
 */
public class PayManagerHelper {
    private static final PayManagerHelper instance = new PayManagerHelper();
    private static volatile UserInfo signedIn;

    public static PayManagerHelper getInstance() {
        return instance;
    }

    public static void signIn(UserInfo user) {
        signedIn = user;
    }

    public void thirdUserLogin(LoginBridge.LoginCallback callback) {
        UserInfo user = signedIn;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (user != null) {
                callback.onLoginSuccess(user);
            } else {
                callback.onLoginFailed(-1, "not signed in");
            }
        });
    }
}
