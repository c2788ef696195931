/*
 * Launch timer variant that treats the minimum display time as reached as soon as counting starts.
 * It starts the init task at once if the screen is running, or on the next resume if the screen
 * was paused.
 */
package com.common.common.act;

import com.common.common.utils.Logger2;

/**
 * 中国版本的启动页计时器
 */
public class WelcomeActHelperInChina extends WelcomeActHelper{

    public WelcomeActHelperInChina() {
        super();

        Logger2.LogD(TAG, "WelcomeActHelperInChinaV2 Create ");
    }


    @Override
    public void handleResume() {
        super.handleResume();

        // 应用初始化任务，启动
        if (!initTaskStarted && timerStarted) {
            initTaskStarted = true;
            // 通知开始任务
            welcomeView.notifyInitTask();
        }

        // 任务已经完成，则通知完成
        if (welcomeView.getWelcomeActInitReadyState() == WelcomeAct.WELCOME_ACT_INIT_READY_STATE) {
            // A run that became ready while the screen was paused is reported here, on resume.
            notifyTaskFinish();
        }
    }

    /**
     * 开始计时并启动初始化任务
     */
    @Override
    public void startCountDown() {
        super.startCountDown();

        arriveShowMinTime = true;


        if (activityRunning) {
            initTaskStarted = true;
            welcomeView.notifyInitTask();
        }
    }


}
