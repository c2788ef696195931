/*
 * Kinds of product the framework can run in; AppContext.getAppType always answers GAME.
 */
package com.common.common;

/**
 * What kind of product the framework runs in.
 */
public enum AppType {
    GAME,
    C_GAME_APP,
    SDK
}
