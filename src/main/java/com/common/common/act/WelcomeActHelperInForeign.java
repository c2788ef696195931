/*
 * Launch timer variant in which the first running tick starts the init task and only later ticks
 * count time toward showMaxTime. startCountDown marks the minimum time as reached and starts the
 * task at once when the screen is running. If the screen is paused, the first running tick starts
 * the task, so time spent before that is not counted.
 */
package com.common.common.act;

import com.common.common.utils.Logger2;

/**
 * 国际版本的启动计时器
 */
public class WelcomeActHelperInForeign extends WelcomeActHelper {
    public WelcomeActHelperInForeign() {
        super();

        Logger2.LogD(TAG, "WelcomeActHelperInForeign Create ");
    }

    @Override
    protected void onTimerTick() {
        Logger2.LogD(TAG, "WelcomeActHelperInForeign 定时器打印 realCostTime：" + realCostTime + ",mActivityRunning: " + activityRunning + ",showMaxTime: " + showMaxTime + ",showMinTime: " + showMinTime + ",readyState: " + welcomeView.getWelcomeActInitReadyState());
        if (activityRunning) {
            if (initTaskStarted) {
                // Counting begins only once the task has started, so the tick that starts it adds
                // no time.
                realCostTime += 200;
                checkTaskTimeout();
            } else {
                initTaskStarted = true;
                welcomeView.notifyInitTask();
            }
        }
    }

    @Override
    public void handleResume() {
        super.handleResume();

        // 任务已经完成，则通知完成
        if (welcomeView.getWelcomeActInitReadyState() == WelcomeAct.WELCOME_ACT_INIT_READY_STATE) {
            notifyTaskFinish();
        }

    }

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
