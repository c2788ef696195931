/*
 * Called on the running thread in this order: start, one onTaskFinish per task even when the task
 * fails, then finish.
 */
package com.common.tasker;

/**
 * Told of a project's start, each finished task and the project's end.
 */
public interface ProjectExecuteListener {
    void onTaskFinish(String taskName);

    void onProjectStart();

    void onProjectFinish();
}
