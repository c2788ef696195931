/*
 * A shared instance whose only call writes the online-parameter load state to the debug log;
 * nothing else acts on the state.
 */
package com.common.route;

import com.common.common.utils.Logger2;

/**
 * Stand-in for the route to the game engine's side: the engine is not part of this build, so what
 * the game would be told is logged (tag COM-UserGameHelper).
 */
public class UserGameHelperRoute {
    private static final UserGameHelperRoute instance = new UserGameHelperRoute();

    public static UserGameHelperRoute getInstance() {
        return instance;
    }

    /**
     * @param state 0 failed, 1 loaded, 2 loaded with new values
     */
    public void onlineParamLoadStateCallBack(int state) {
        // Any int is accepted and logged as it is; values outside 0 to 2 are not rejected.
        Logger2.LogD("COM-UserGameHelper", "onlineParamLoadStateCallBack " + state);
    }
}
