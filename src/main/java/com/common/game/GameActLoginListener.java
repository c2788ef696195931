/*
 * Receives login results as a LoginCallback: failures go to GameActHelper with their error code
 * and message, and a successful user goes to LoginDispatcher along with this listener.
 */
package com.common.game;

import com.common.common.login.UserInfo;

import com.common.game.LoginBridge.LoginCallback;
import com.common.game.LoginBridge.LoginDispatcher;

public final class GameActLoginListener implements LoginCallback {

    @Override
    public final void onLoginFailed(int errorCode, String errorMessage) {
        GameActHelper.handleLoginFailure(errorCode, errorMessage);
    }

    @Override
    public void onLoginSuccess(UserInfo data) {
        LoginDispatcher.dispatch(this, data);
    }
}
