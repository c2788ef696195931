/*
 * TaskerManager calls both after onProjectFinish: the records first, keyed in run order, then the
 * total.
 */
package com.common.tasker;

import java.util.Map;

/**
 * Given the time each task took and the project's whole time, in milliseconds.
 */
public interface ExecuteRecordCallback {
    void onGetTaskExecuteRecord(Map<String, Long> records);

    void onGetProjectExecuteTime(long time);
}
