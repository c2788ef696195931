package com.common.game;

import android.app.Application;

import androidx.annotation.Keep;

import com.common.common.utils.Logger2;

// 游戏盒掌控管理器
@Keep
public class GameBoxManagerTemplate {

    protected static final String TAG = "COM-GameBoxManager";

    // Loads the third-party manager by reflection; falls back to this no-op template if it is missing.
    public static GameBoxManagerTemplate getInstance() {
        try{
            // getInstance must be static and return a subclass of this template; a wrong return
            // type throws ClassCastException, which is caught below.
            return (GameBoxManagerTemplate) Class.forName("com.common.third.manager.GameBoxManager").getMethod("getInstance").invoke(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each failed lookup builds a new, uncached instance whose methods only log.
        return new GameBoxManagerTemplate();
    }

    // 初始化SDK
    public void initSDK(Application app) {
        Logger2.LogD(TAG, "initSDK");
    }

    public void launcherMiniGame(String name, MiniGameLaunchInfo miniGameLaunchInfo){
        Logger2.LogD(TAG, "launcherMiniGame:" + name);
    }
}
