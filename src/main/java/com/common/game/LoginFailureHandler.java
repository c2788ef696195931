/*
 * Logs a sign-in failure's code and message under COM-GameBox and does nothing else.
 */
package com.common.game;

import com.common.common.utils.Logger2;

/**
 * The game box's sign-in failures.
 */
public class LoginFailureHandler {
    public static void handle(int code, String msg) {
        Logger2.LogE("COM-GameBox", "sign-in failed " + code + ": " + msg);
    }
}
