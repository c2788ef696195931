package com.pdragon.game;

import com.common.common.AppContext;

/**
 * The framework's Application under the name the app shell extends.
 */
public class GameApp extends AppContext {
}
