/*
 * Counts the seconds the app spends in the foreground and keeps the running total in
 * SharedPreferences under "liveTime". start loads the stored total, then a single-thread executor
 * runs LiveTimeTask every 20 seconds. Each tick after the first adds the seconds since the last
 * start point, saves the total and notifies each registered LiveTimeListener. inBackground counts
 * the time so far and cancels the timer, inReFront resets the start point and reschedules, and
 * inFinish counts the last stretch.
 */
package online.pelnemex;

import android.os.SystemClock;

import com.common.common.AppContext;
import com.common.common.utils.ObjectUtil;
import com.common.common.utils.Logger2;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.workmanager.TaskRunner;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 计算在线时间代理类
 */
public class OnlineTimeAgent {

    private LiveTimeTask timerTask;

    private ScheduledFuture<?> future;
    private ScheduledExecutorService executor;

    /**
     * Created on the first registration. The copy-on-write list lets the timer thread iterate
     * while listeners are being added.
     */
    private List<LiveTimeListener> callbacks;

    private static volatile OnlineTimeAgent instance = null;
    //是否已切到后台
    private boolean wasInBackground = false;

    private static final String TAG = "COM-OnlineTimeAgent";
    private static final String TIME_SP_KEY = "liveTime";
    /**
     * Serves as both the timer period and the delay before the first tick after returning to the
     * foreground.
     */
    private static final long DEFAULT_TIME_MILLIS = 20000;//20秒

    private OnlineTimeAgent() {
    }

    /**
     * The lifecycle hooks do nothing until start has created timerTask.
     */
    public void init() {
        instance().start();
    }

    /**
     * 启动
     */
    private void start() {
        //1. 在线时长数据
        String spTime = getLiveTimeSp();
        //2.初始化计时线程池
        executor = TaskRunner.newSingleExecutor("cmwm-OnlineTimeAgentThreadPool");
        //3.初始化计时任务
        timerTask = new LiveTimeTask(spTime);
        //4.启动计时设置
        scheduleTimer(0);
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        if (future != null) {
            // cancel(false) lets a tick that is already running finish; no later ticks run until
            // scheduleTimer is called again.
            future.cancel(false);
        }
    }

    /**
     * 按开始时间点和时间间隔调度
     *
     * @param delay, 毫秒
     */
    private void scheduleTimer(long delay) {
        // Ticks start after delay and repeat every DEFAULT_TIME_MILLIS. start passes 0 and inFront
        // passes 20 000 ms.
        future = executor.scheduleAtFixedRate(timerTask, delay, DEFAULT_TIME_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Double-checked locking on the volatile field creates the single instance once across
     * threads.
     */
    public static OnlineTimeAgent instance() {
        if (instance == null) {
            synchronized (OnlineTimeAgent.class) {
                if (instance == null) {
                    instance = new OnlineTimeAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Null listeners are ignored; a listener added twice is notified twice.
     */
    public synchronized void addTimeCallbck(LiveTimeListener callback) {
        if (callback == null) {
            return;
        }

        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
        }
        callbacks.add(callback);
    }

    public String getLiveTimeSp() {
        // The total is stored as a string and reads as "0" when nothing has been saved yet.
        return SharedPreferencesUtil.getInstance().getString(AppContext.curApp(), TIME_SP_KEY, "0");
    }

    public void inBackground() {
        if (timerTask != null) {
            Logger2.LogD(TAG, "");
            timerTask.inBackground();
            wasInBackground = true;
        }
    }

    public void inFinish() {
        // From the background nothing is added: inBackground already counted the time until then.
        if (timerTask != null && !wasInBackground) {
            Logger2.LogD(TAG, "");
            timerTask.inFinish();
        }
    }

    public void inReFront() {
        // Acts only after inBackground, so repeated foreground calls do not reschedule a timer
        // that is still running.
        if (timerTask != null && wasInBackground) {
            Logger2.LogD(TAG, "");
            timerTask.inFront();
            wasInBackground = false;
        }
    }


    /**
     * 在线时间定时器
     */
    private class LiveTimeTask extends TimerTask {

        /**
         * Total in seconds, parsed from the stored string, with 0 as the fallback.
         */
        private long liveTimeSeconds;
        /**
         * The first tick runs at once after start and only logs the loaded total. Counting begins
         * at the next tick, measured from the lastRestartMillis set in the constructor.
         */
        private boolean firstRun;
        //上次计时起点（毫秒）
        private long lastRestartMillis;

        private LiveTimeTask(String sp) {
            liveTimeSeconds = ObjectUtil.ObjectToLongDef(sp, 0L);
            firstRun = true;
            lastRestartMillis = SystemClock.elapsedRealtime();
        }

        @Override
        public void run() {
            // The catch keeps the fixed-rate schedule alive, because a task that throws suppresses
            // all of its later runs.
            try {
                Logger2.LogD(TAG, "定时器轮询开始");

                // A background tick returns before counting and leaves lastRestartMillis
                // unchanged.
                if (AppContext.isBackground()) {
                    Logger2.LogD(TAG, "应用在后台结束此次轮询,isFirstOnce:" + firstRun);
                    return;
                }

                if (firstRun) {
                    firstRun = false;
                    Logger2.LogD(TAG, "第一次运行，获取上次在线时长（秒）：" + liveTimeSeconds);
                } else {
                    accumulateLiveTime();
                }

            } catch (Exception e) {
                Logger2.LogD(TAG, "定时器出现异常" + e.getMessage());

            }
        }

        /**
         * Synchronized with restartTime, so a lifecycle call and a timer tick cannot both take the
         * same interval. Nothing is saved or reported when the interval rounds to zero seconds.
         */
        private synchronized void accumulateLiveTime() {
            int duSecond = takeElapsedSecondsAsInt();
            if (duSecond <= 0) {
                return;
            }
            this.liveTimeSeconds += duSecond;
            Logger2.LogD(TAG, "总在线时间：" + liveTimeSeconds + " ,获取时间区间:" + duSecond);
            SharedPreferencesUtil.getInstance().setString(AppContext.curApp(), TIME_SP_KEY, "" + this.liveTimeSeconds);

            if (callbacks != null && !callbacks.isEmpty()) {
                for (LiveTimeListener listener : callbacks) {
                    if (listener != null) {
                        listener.onLiveTimeSave(this.liveTimeSeconds, duSecond);
                    }
                }
            }

        }

        private long takeElapsedSeconds() {
            long currentMillis = SystemClock.elapsedRealtime();

            // Adds 10 ms, then truncates: 19 995 ms gives (19 995 + 10) / 1000 = 20 s, and 989 ms
            // gives 0. elapsedRealtime keeps counting through deep sleep and is unaffected by
            // changes to the wall clock.
            long du = (currentMillis - lastRestartMillis + 10) / 1000;
            Logger2.LogD(TAG, "获取时间区间getDu:" + du);

            // The start point moves to now even when du is 0, so no stretch of time is counted
            // twice.
            restartTime();
            return du;
        }

        private int takeElapsedSecondsAsInt() {
            return (int) takeElapsedSeconds();
        }


        public void inBackground() {
            // Counts first, then cancels, so the interval up to leaving the foreground is saved
            // before the ticks stop.
            accumulateLiveTime();
            cancelTimer();
        }

        public void inFinish() {
            accumulateLiveTime();
        }

        /**
         * Resetting first keeps the background period out of the next count.
         */
        public void inFront() {
            restartTime();
            scheduleTimer(DEFAULT_TIME_MILLIS);
        }

        public synchronized void restartTime() {
            lastRestartMillis = SystemClock.elapsedRealtime();
        }
    }
}
