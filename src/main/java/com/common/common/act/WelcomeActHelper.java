/*
 * Times the launch screen and decides when it is done. A Timer thread posts message 0 to a
 * main-thread Handler every 200 ms. While the screen is running, each tick adds 200 ms to
 * realCostTime and fails the run once showMaxTime is reached. notifyTaskFinish reports success or
 * failure to completeListener once, then clears the factory's saved data and stops the timer.
 * detach saves an unfinished run through WelcomeActHelperFactory.
 */
package com.common.common.act;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.common.common.utils.Logger2;
import com.common.route.WelcomeActRoute;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页计时器，管理启动页各流程
 */
public class WelcomeActHelper {
    protected static final String TAG = "COM-WelcomeActHelper";

    protected boolean isSplashTaskFinish;//是否完成启动逻辑
    protected WelcomeActRoute.WelcomeActCompleteInterface completeListener; // 启动完成的回调, 通知外部结束welcomeView
    //配置参数
    protected long showMinTime = 0L;// 启动Act最小显示时间
    protected long showMaxTime = 8000L; // 启动Act最大显示时间
    private long splashExtraTime = 2000L;// 打开开屏广告页面总时间为 成功耗时+这个Extra时间

    //通用变量
    private Timer timer;// 用以控制Welcome Act启动时长定时器
    protected long realCostTime;// 统计时间 - 整个Act真实生命周期
    protected WelcomeActView welcomeView;
    protected boolean arriveShowMinTime;// 标识最小显示时间到达
    protected boolean activityRunning = true;// WelcomeAct是否在运行
    protected boolean timerStarted;//定时器是否启动， 避免重复启动
    protected boolean initTaskStarted;// 任务是否已经开始

    private TimerTask timerTask;
    /**
     * The handler runs on the main looper, so ticks touch the view on the UI thread rather than on
     * the Timer thread. Message 0 is dropped once detach has nulled welcomeView.
     */
    protected Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    if (welcomeView == null) {
                        Logger2.LogD(TAG,"handle timer period message ，but iWelcomeView is null ");
                        return;
                    }
                    onTimerTick();
                    break;
                case 1:
                    onTimeout();
                    break;
                default:
                    break;
            }
        }
    };

    public WelcomeActHelper() {
        timer = new Timer();
    }

    public void attach(WelcomeActView view) {
        this.welcomeView = view;
    }

    public void detach() {
        // State is saved before welcomeView is cleared, because saving reads the ready state from
        // the view. A finished run, or one with no listener, has nothing to resume.
        if (!isSplashTaskFinish && completeListener != null) {
            //如果是中途退出住后台的，则保存信息
            WelcomeActHelperFactory.saveWelcomeActHelperInfo(this, welcomeView.getWelcomeActInitReadyState());
        }
        cancelTimer();

        welcomeView = null;
    }

    public void handlePause() {
        Logger2.LogD(TAG, "暂停计时器");
        // The timer keeps firing while paused, but ticks add no time and notifyTaskFinish returns
        // early.
        activityRunning = false;
    }

    public void handleResume() {
        Logger2.LogD(TAG, "启动计时器");
        activityRunning = true;
    }

    public void notifySplashAdSuccess(long adCostTime) {
        // 确定最大耗时时间 showMaxTime = MAX(showMaxTime, 已耗时 + 广告耗时 + 额外时间)
        if (realCostTime + adCostTime + splashExtraTime > showMaxTime) {
            showMaxTime = realCostTime + adCostTime + splashExtraTime;
        }
        Logger2.LogD(TAG, "notifySplashAdSuccess showMaxTime:" + showMaxTime);
    }

    /**
     * 通知任务完成
     * 任务整体流程完成后，回调结果并停止计时
     */
    public void notifyTaskFinish() {
        Logger2.LogD(TAG, "notifyTaskFinish() -arriveShowMinTime:" + arriveShowMinTime + ",isSplashTaskFinish:" + isSplashTaskFinish + ",mActivityRunning:" + activityRunning);
        // The method returns early while paused, before the minimum time is reached, or after the
        // first report, so the listener is called at most once.
        if (!activityRunning) {
            return;
        }

        if (isSplashTaskFinish) {
            return;
        }

        // 最小时间未到达，退出
        if (!arriveShowMinTime) return;

        // 记录任务已经完成
        isSplashTaskFinish = true;

        // 通知完成回调
        if (completeListener != null) {
            // Any state other than ready is reported as onFail, including the fail state set on
            // timeout.
            if (welcomeView.getWelcomeActInitReadyState() == WelcomeAct.WELCOME_ACT_INIT_READY_STATE) {
                completeListener.onSuccess();
            } else {
                completeListener.onFail();
            }

            // 清空回调
            completeListener = null;

            // 清空启动页数据
            WelcomeActHelperFactory.clearWelcomeActHelperInfo();
        }

        // 取消定时器
        cancelTimer();
    }

    /**
     * 停止计时器
     */
    private void cancelTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped here and startTimer builds
            // a new one.
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerHandler.removeCallbacksAndMessages(null);
        Logger2.LogD(TAG, "销毁定时器");
    }

    public void setListener(WelcomeActRoute.WelcomeActCompleteInterface listener) {
        this.completeListener = listener;
    }

    /**
     * 启动执行计时器
     */
    protected void startTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so it only posts to timerHandler and never
                // touches the view.
                timerHandler.sendEmptyMessage(0);//发送定时消息
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(timerTask, 200, 200);// 延迟200ms，每200ms执行一次
        timerStarted = true;
    }

    // 处理超时消息，默认无操作
    protected void onTimeout() {

    }

    protected void checkTaskTimeout() {
        // 达到最大显示时间
        Logger2.LogD(TAG, "checkTaskTimeout ");
        // With the default 8000 ms limit and 200 ms per counted tick, the 40th tick reaches the
        // limit.
        if (realCostTime >= showMaxTime) {
            welcomeView.updateInitReadyState(WelcomeAct.WELCOME_ACT_INIT_FAIL_STATE);
            notifyTaskFinish();
        }
    }

    // 线程重复性任务
    protected void onTimerTick() {

        Logger2.LogD(TAG, "定时器打印 realCostTime：" + realCostTime + ",mActivityRunning: " + activityRunning + ",showMaxTime: " + showMaxTime + ",showMinTime: " + showMinTime + ",readyState: " + welcomeView.getWelcomeActInitReadyState());
        if (activityRunning) {
            realCostTime += 200;
            checkTaskTimeout();
        }
    }

    /**
     * WelcomeAct 开始计时
     */
    public void startCountDown() {
        Logger2.LogD(TAG, "startCountDown 调用" + "mActivityRunning: " + activityRunning);
        startTimer();
    }

}
