/*
 * Launch screen that records in bIsInitReady whether app initialization is ready, in progress or
 * failed, and exposes the helper it inherits from BaseWelcomeAct. It registers itself with
 * ActivityRegistry before the base onCreate runs and swallows the back key. On the first window
 * focus it posts notifyPushAction. initAppTask marks initialization as ready, and the empty
 * initSuccess and initFail callbacks are left for subclasses.
 */
package com.common.common.act;

import welcome.WelcomeActListener;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.common.common.act.v2.ActivityRegistry;
import com.common.common.act.v2.template.BaseWelcomeAct;

/**
 * 启动欢迎活动
 */
public class WelcomeAct extends BaseWelcomeAct implements WelcomeActListener {

    public final static int WELCOME_ACT_INIT_READY_STATE = 1; //页面初始化已就绪
    public final static int WELCOME_ACT_INIT_NORMAL_STATE = 0;//页面初始化中间状态
    public final static int WELCOME_ACT_INIT_FAIL_STATE = -1;//页面初始化失败，目前是超时场景

    private final static String TAG = "COM-WelcomeAct";
    private boolean isStartActLaunch;

    /**
     * 欢迎页面初始化就绪的查询状态
     * 可取值：
     * 1、WelcomeAct.WELCOME_ACT_INIT_READY_STATE,表示初始化已就绪
     * 2、WelcomeAct.WELCOME_ACT_INIT_NORMAL_STATE,表示初始化中间状态
     * 3、WelcomeAct.WELCOME_ACT_INIT_FAIL_STATE,表示页面初始化失败，目前是超时场景
     */
    private int bIsInitReady = WELCOME_ACT_INIT_NORMAL_STATE;

    public WelcomeActHelper getWelcomeActHelper() {
        return welcomeActHelper;
    }

    @Override
    @SuppressLint("NewApi")
    protected void initControls() {
    }

    /**
     * 初始化成功时的回调
     */
    public void initSuccess() {
    }

    /**
     * 初始化失败时的回调
     */
    public void initFail() {
    }

    public void initAppTask() {
        bIsInitReady = WELCOME_ACT_INIT_READY_STATE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate, so the screen is already in the registry
        // while the base class sets itself up.
        ActivityRegistry.getInstance().registerStartAct(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Both the down and the up event of the back key return true here, so neither reaches the
        // framework and back cannot close the launch screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 首次调用
        if (hasFocus && !isStartActLaunch) {
            // isStartActLaunch limits this to the first time focus is gained; later focus changes
            // do nothing.
            isStartActLaunch = true;
            // The Handler is bound to the calling thread's looper, and even a delay of 0 queues
            // the call, so notifyPushAction runs only after this focus callback has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPushAction();
                }
            }, 0);
        }
    }

    public void setBIsInitReady(int state) {
        bIsInitReady = state;
    }

    public int getBIsInitReady() {
        return bIsInitReady;
    }

    public void finishAct() {
        this.finish();
    }
}
