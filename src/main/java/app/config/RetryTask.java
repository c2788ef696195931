/*
 * Runs a fetch callable on its own single-thread executor and retries after each failure,
 * RETRY_DELAY_MS apart, up to MAX_RETRIES times. Every listener call is posted to the main thread.
 * Each start raises a run number that every attempt carries, and stop raises it too, so results
 * and retries of an older run are dropped. setListener must be called before start, because the
 * posted listener calls use the field as it is.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;

import com.common.common.workmanager.TaskRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the fetch off the main thread and tries again after a failure, up to MAX_RETRIES times.
 * The listener is told on the main thread.
 */
class RetryTask {
    static final int MAX_RETRIES = 3;
    static final long RETRY_DELAY_MS = 2000;

    interface Listener {
        void onTaskAborted();

        void onTaskFailed(int retryCount);

        void onTaskStarted();

        void onTaskSuccess(ConfigFetchResult result);
    }

    private final Callable<ConfigFetchResult> task;
    private final ScheduledExecutorService executor = TaskRunner.newSingleExecutor("cmwm-OnlineConfig");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * These fields are written under the lock by start, stop and finish and read from the executor
     * thread, hence volatile.
     */
    private volatile int retryCount;
    private volatile boolean requesting;
    private volatile int run;

    RetryTask(Callable<ConfigFetchResult> task) {
        this.task = task;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    int getRetryCount() {
        return retryCount;
    }

    boolean isRequestIng() {
        return requesting;
    }

    synchronized void start() {
        // The number taken here identifies this run in attempt and finish. A later start or stop
        // makes it stale.
        int current = ++run;
        retryCount = 0;
        requesting = true;
        mainHandler.post(() -> listener.onTaskStarted());
        executor.execute(() -> attempt(current));
    }

    /**
     * Forgets the current run: its result and its pending retries are dropped.
     */
    synchronized void stop() {
        run++;
        requesting = false;
    }

    private void attempt(int current) {
        try {
            ConfigFetchResult result = task.call();
            finish(current, () -> listener.onTaskSuccess(result));
        } catch (Exception e) {
            // A stale run's failure is neither retried nor reported.
            if (current != run) {
                return;
            }
            // With MAX_RETRIES at 3, a run makes at most four calls: the first plus three retries,
            // each 2000 ms after the failure before it. onTaskFailed receives 1, 2 and 3, and the
            // fourth failure aborts the run.
            if (retryCount < MAX_RETRIES) {
                int count = ++retryCount;
                mainHandler.post(() -> listener.onTaskFailed(count));
                executor.schedule(() -> attempt(current), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
            } else {
                finish(current, () -> listener.onTaskAborted());
            }
        }
    }

    /**
     * Synchronized with start and stop, so a run that has just been replaced cannot clear
     * requesting or tell the listener. Only the current run does either.
     */
    private synchronized void finish(int current, Runnable tell) {
        if (current == run) {
            requesting = false;
            mainHandler.post(tell);
        }
    }
}
