/*
 * Debug lines for the tasker reach Logger2 only after setLoggable(true); the flag starts false.
 */
package com.common.tasker;

import com.common.common.utils.Logger2;

public class TaskerLog {
    private static boolean loggable;

    public static void setLoggable(boolean enable) {
        loggable = enable;
    }

    static void d(String msg) {
        if (loggable) {
            Logger2.LogD("COM-Tasker", msg);
        }
    }
}
