package com.common.game;

/**
 * What the game box is told when it launches a mini game.
 */
public class MiniGameLaunchInfo {
}
