/*
 * A single static flag that any code may set or read; it starts false.
 */
package com.common.common.utils;

/**
 * Whether the app was opened from a push notification.
 */
public class PushState {
    public static boolean openedFromPush;
}
