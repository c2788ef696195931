/*
 * TaskerManager creates each task by reflection, sets name before run, and calls run on the thread
 * that started the project.
 */
package com.common.tasker;

import android.content.Context;

/**
 * A step of a project: the project file names its class, its name and the steps it waits for.
 * The class needs a public no-argument constructor.
 */
public abstract class Task {
    String name;

    public String getName() {
        return name;
    }

    public abstract void run(Context context);
}
