/*
 * Measures how long the game stays in each content type and sends the elapsed seconds to
 * ReportManager. changeReportType closes the current period: it stops the timer and reports the
 * seconds since startTime for the old type, unless the home flag is set. It then starts a
 * single-thread scheduler that reports every 20 seconds, or every 8 seconds for types 1 and 3, and
 * resets startTime on each tick. Passing isHome true stops timing without starting a new timer, so
 * the next change skips the closing report. All state lives on the singleton and is changed under
 * the synchronized changeReportType.
 */
package com.jh.utils;

import com.common.common.AppContext;
import com.common.common.utils.ConvertUtil;
import com.common.common.workmanager.TaskRunner;
import com.jh.sdk.ReportManager;

import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameTimeReporter {

    private ScheduledExecutorService mServiceTimer            = null;
    private static volatile GameTimeReporter mInstance;
    private static final int REPORT__DEFAULT_TIME_SPACE = 20;
    /**
     * Tick interval in seconds for the current type; it is also the duration reported on each
     * tick.
     */
    private int currTime = REPORT__DEFAULT_TIME_SPACE;

    private long startTime = 0;

    private int preTimeType = 0;
    private int currentType = 0;  //当前type
    private boolean isHome = false;

    private void initConfig(){
    }

    //获取当前间隔时间
    private int getDiffSpaceTime(){
        // Whole seconds since the last start or tick; on the first call startTime is still 0, so
        // this is far above the 22-second cap in reportAdAndGameTime and is dropped.
        long diffTime = System.currentTimeMillis() - mInstance.startTime;
        return ConvertUtil.ObjectToInt(diffTime / 1000);
    }

    public static GameTimeReporter getInstance(){
        if (mInstance == null) {
            synchronized (GameTimeReporter.class) {
                if (mInstance == null) {
                    mInstance = new GameTimeReporter();
                }
            }
        }
        return mInstance;
    }

    //设置当前的类型
    public synchronized void changeReportType(int type, boolean isHome){
        // The old timer is stopped before the closing report, so a tick cannot fire for the old
        // type afterwards.
        shutDownTimer();
        if (mInstance.currentType != -1 && !mInstance.isHome) {
            reportAdAndGameTime(mInstance.currentType, getDiffSpaceTime());
        }

        // Reset before the home check, so time spent at home is never counted for the next type.
        mInstance.startTime = System.currentTimeMillis();

        if (isHome){
            mInstance.isHome = true;
            return;
        }

        mInstance.preTimeType = mInstance.currentType;
        mInstance.currentType = type;
        mInstance.isHome = false;

        mInstance.mServiceTimer = TaskRunner.newSingleExecutor("ad-gpBid-report");
        mInstance.currTime = REPORT__DEFAULT_TIME_SPACE;
        // Types 1 and 3 tick every 8 seconds, and every other type every 20 seconds.
        if (mInstance.currentType == 1 || mInstance.currentType == 3){
            mInstance.currTime = 8;
        }
        mInstance.mServiceTimer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Because each tick resets startTime, a later change reports only the remainder;
                // for example, with 8-second ticks, a change 5 seconds after a tick reports 5.
                mInstance.startTime = System.currentTimeMillis();

                // startTime was already reset, so a tick taken in the background is simply
                // dropped.
                if (AppContext.isBackground()) {
                    return;
                }
                // Each tick reports the full interval rather than a measured elapsed time.
                reportAdAndGameTime(mInstance.currentType, currTime);//上报广告，游戏时间
            }
        }, currTime, currTime, TimeUnit.SECONDS);
    }


    private void reportAdAndGameTime(int adzType, int adsTime) {
        // Only 1 to 22 seconds are sent: sub-second periods and gaps longer than an interval plus
        // 2 seconds are discarded.
        if (adsTime < 1 || adsTime > REPORT__DEFAULT_TIME_SPACE + 2){
            return;
        }
        HashMap<String, Object> adsSourceJsonData = new HashMap<>();
        // The ad fields are fixed values, and the caller's type goes into timeType instead of
        // adzType.
        adsSourceJsonData.put("adzType", 1);
        adsSourceJsonData.put("platformId", 0);
        adsSourceJsonData.put("adzId", "1");
        adsSourceJsonData.put("setId", 0);
        adsSourceJsonData.put("flowGroupId", 0);
        adsSourceJsonData.put("rotaId", 0);
        adsSourceJsonData.put("sdkVer", 2.5);
        adsSourceJsonData.put("device_memory_size", DeviceMemoryUtils.getDevMemory()); //设备内存
        adsSourceJsonData.put("life_first", DeviceMemoryUtils.isNewUser()); //是否新用户
        adsSourceJsonData.put("error_msg", ErrorMsgManager.getInstance().getErrorMsgJson()); //广告链路存储信息
        //添加广告和游戏的上报时间
        adsSourceJsonData.put("timeType",adzType); //游戏内容
        adsSourceJsonData.put("adsTime",adsTime); //上报时长
        // upType is always 20, even when the interval is 8.
        adsSourceJsonData.put("upType", REPORT__DEFAULT_TIME_SPACE); //上报间隔

        DeviceMemoryUtils.putApiSourceMessage(adsSourceJsonData);
        ReportManager.getInstance().reportEventSever(adsSourceJsonData);
    }


    private void shutDownTimer() {
        // shutdownNow also interrupts a tick that is running; nulling the field lets the next
        // change create a fresh executor.
        if(mInstance.mServiceTimer != null && !mInstance.mServiceTimer.isShutdown()) {
            mInstance.mServiceTimer.shutdownNow();
            mInstance.mServiceTimer = null;
        }
    }



}
