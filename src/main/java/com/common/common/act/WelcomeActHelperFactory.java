/*
 * Picks the helper subclass by region. It also keeps, in static fields, the timing state of a
 * launch screen that was left before it finished, so a later helper can carry on.
 * saveWelcomeActHelperInfo copies that state into savedHelper, and copyWelcomeActHelperInfo writes
 * it into a new helper. clearWelcomeActHelperInfo drops it once the run has been reported.
 */
package com.common.common.act;

import com.common.common.utils.Logger2;
import com.common.common.utils.LocationUtils;

/**
 * 启动页计时器的工厂，存储和创建启动页计时信息，如中断进入后台时恢复信息
 */
public class WelcomeActHelperFactory {
    private static final String TAG = "WelcomeActHelperFactory";

    public static WelcomeActHelper savedHelper;
    public static int savedReadyState;//缓存的初始化启动状态

    /**
     * 工厂方法，根据线路获取不同的helper
     */
    public static WelcomeActHelper create(){
        if(LocationUtils.isLocalConfigInChina()){
            return new WelcomeActHelperInChina();
        }else{
            return new WelcomeActHelperInForeign();
        }
    }

    /**
     * 用于保存启动页计时器中，中断启动页时需缓存和恢复的状态信息
     * @param welcomeActHelper
     * @param readyState
     */
    public static void saveWelcomeActHelperInfo(WelcomeActHelper welcomeActHelper, int readyState) {
        // A plain WelcomeActHelper serves only as a holder for the copied fields; the ready state
        // is kept separately in savedReadyState.
        savedHelper = new WelcomeActHelper();
        savedHelper.completeListener = welcomeActHelper.completeListener;

        // 是否完成最小显示时间
        savedHelper.arriveShowMinTime = welcomeActHelper.arriveShowMinTime;

        savedHelper.realCostTime = welcomeActHelper.realCostTime;

        // 定时器是否已启动
        savedHelper.timerStarted = welcomeActHelper.timerStarted;

        // 初始化任务是否已开始
        savedHelper.initTaskStarted = welcomeActHelper.initTaskStarted;

        // readyState 状态信息
        savedReadyState = readyState;

        Logger2.LogD(TAG, "saveWelcomeActHelperInfo bIsInitReady " + readyState + ", callbackInterface " + savedHelper.completeListener);
    }

    public static void clearWelcomeActHelperInfo() {
        savedHelper = null;
        savedReadyState = WelcomeAct.WELCOME_ACT_INIT_NORMAL_STATE;
    }

    public static void copyWelcomeActHelperInfo(WelcomeActHelper welcomeActHelper) {
        // savedHelper must be set before this call; after clearWelcomeActHelperInfo it is null and
        // this line throws a NullPointerException.
        welcomeActHelper.completeListener = savedHelper.completeListener;
        welcomeActHelper.realCostTime = savedHelper.realCostTime;
        welcomeActHelper.arriveShowMinTime = savedHelper.arriveShowMinTime;
        welcomeActHelper.timerStarted = savedHelper.timerStarted;
        welcomeActHelper.initTaskStarted = savedHelper.initTaskStarted;
    }

}
