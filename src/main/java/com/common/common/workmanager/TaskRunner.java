/*
 * Holds one process-wide cached pool that runCache feeds CacheTask instances into, and creates
 * single-thread schedulers on request. Both use daemon threads named prefix-n, so their threads
 * never keep the process alive on their own.
 */
package com.common.common.workmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The framework's work manager: a shared pool for cache tasks and single-thread schedulers.
 */
public class TaskRunner {
    private static final ExecutorService cachePool = Executors.newCachedThreadPool(threads("cmwm-cache"));

    /**
     * Each factory gets its own counter, so numbering starts at 1 for each pool, for example
     * cmwm-cache-1, then cmwm-cache-2.
     */
    private static ThreadFactory threads(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static ExecutorService getCachePool() {
        return cachePool;
    }

    public static void runCache(CacheTask task) {
        cachePool.execute(task);
    }

    public static ScheduledExecutorService newSingleExecutor(String name) {
        // Every call returns a new executor, which the caller owns and must shut down.
        return Executors.newSingleThreadScheduledExecutor(threads(name));
    }
}
