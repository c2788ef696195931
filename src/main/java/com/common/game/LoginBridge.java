/*
 * Declares the callback for sign-in outcomes, and a dispatcher that turns a signed-in UserInfo
 * into a string. The dispatcher stores that string in GlobalParams as user_info and logs which
 * callback class delivered it.
 */
package com.common.game;

import com.common.common.AppContext;
import com.common.common.login.UserInfo;
import com.common.common.utils.GlobalParams;
import com.common.common.utils.Logger2;

/**
 * How a sign-in reaches the game.
 */
public class LoginBridge {
    public interface LoginCallback {
        void onLoginSuccess(UserInfo userInfo);

        void onLoginFailed(int code, String msg);
    }

    public static class LoginDispatcher {
        /**
         * Hands the signed-in user to the game: kept in the global params as user_info.
         */
        public static void dispatch(LoginCallback source, UserInfo userInfo) {
            // Both source and userInfo must be non-null, since each is dereferenced here.
            String info = userInfo.toString(AppContext.curApp());
            Logger2.LogD("COM-LoginBridge", "signed in through " + source.getClass().getSimpleName() + ": " + info);
            GlobalParams.getInstance().setGParamValue("user_info", info);
        }
    }
}
