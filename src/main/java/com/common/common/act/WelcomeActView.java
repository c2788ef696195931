package com.common.common.act;

import android.content.Context;

/**
 * WelcomeActHelper关联ActivityView接口
 */
public interface WelcomeActView {
    /**
     * 获取WelcomAct关联的Context，内部使用
     */
    Context getContext();

    /**
     * 获取WelcomeAct在未初始化完成前的状态值,
     * 会影响到WelcomeAct的完成触发的动作
     * @return WELCOME_ACT_INIT_READY_STATE/WELCOME_ACT_INIT_NORMAL_STATE/WELCOME_ACT_INIT_FAIL_STATE
     */
    int getWelcomeActInitReadyState();

    /**
     * 更新WelcomeAct在未初始化完成前的状态值
     * @param state WELCOME_ACT_INIT_READY_STATE/WELCOME_ACT_INIT_NORMAL_STATE/WELCOME_ACT_INIT_FAIL_STATE
     */
    void updateInitReadyState(int state);

    /**
     * 通知开始初始化任务
     */
    void notifyInitTask();
}
