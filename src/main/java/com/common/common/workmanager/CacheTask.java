/*
 * Subclasses put their work in execute(). The final run() wraps it with start and end log lines
 * and the elapsed milliseconds. When WorkManagerLogger is both enabled and sampled, it also
 * uploads the name and duration.
 */
package com.common.common.workmanager;

import java.util.HashMap;

import work.log.WorkManagerLogger;

/**
 * A named piece of background work run by TaskRunner.
 */
public abstract class CacheTask implements Runnable {
    private final String name;

    public CacheTask(String name) {
        this.name = name;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        long start = System.currentTimeMillis();
        WorkManagerLogger.printLog("task start: " + name);
        try {
            execute();
        } finally {
            long cost = System.currentTimeMillis() - start;
            WorkManagerLogger.printLog("task end: " + name + ", cost " + cost + "ms");
            if (WorkManagerLogger.enabled && WorkManagerLogger.sampled) {
                HashMap<String, Object> info = new HashMap<>();
                info.put("name", name);
                info.put("_duration_ms", cost);
                WorkManagerLogger.upload(info);
            }
        }
    }
}
