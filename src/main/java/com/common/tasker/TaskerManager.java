/*
 * Each addProjectsViaFile call parses one XML stream into a Project and queues it. The Project
 * holds each task's dependencies in file order and its class name. start() takes the queue and
 * runs the projects one by one on the caller's thread, with run order chosen by order(). Each task
 * is created by reflection, timed, and reported to the listener and the record callback. The lock
 * guards only the queue.
 */
package com.common.tasker;

import android.content.Context;
import android.util.Xml;

import com.common.common.utils.Logger2;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs projects read from project files: every {@code <task name=".." class=".." depends="a,b"/>}
 * of a file, each after the tasks it depends on, in file order otherwise.
 */
public class TaskerManager {
    private static TaskerManager instance;

    private final Context context;
    private final List<Project> pending = new ArrayList<>();

    private TaskerManager(Context context) {
        // Keeping the application context means the singleton holds no activity; later getInstance
        // calls ignore the context they pass.
        this.context = context.getApplicationContext();
    }

    public static synchronized TaskerManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskerManager(context);
        }
        return instance;
    }

    public synchronized void addProjectsViaFile(InputStream in, ProjectExecuteListener listener, ExecuteRecordCallback recordCallback) {
        Project project = new Project();
        project.listener = listener;
        project.recordCallback = recordCallback;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "task".equals(parser.getName())) {
                    String depends = parser.getAttributeValue(null, "depends");
                    // A missing or blank depends gives an empty list. Otherwise the list is split
                    // on commas with the spaces around them removed, so " a , b" becomes [a, b]. A
                    // repeated name replaces the earlier entry but keeps its first position.
                    project.add(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "class"),
                            depends == null || depends.trim().isEmpty() ? new ArrayList<>() : Arrays.asList(depends.trim().split("\\s*,\\s*")));
                }
            }
        } catch (Exception e) {
            // On a parse failure the project is never queued, because the add below is skipped.
            // The stream is never closed here.
            throw new IllegalArgumentException("bad project file: " + e.getMessage(), e);
        }
        pending.add(project);
    }

    /**
     * Runs the projects added since the last start, on this thread.
     */
    public void start() {
        List<Project> projects;
        synchronized (this) {
            // The queue is copied and cleared under the lock and run outside it, so more projects
            // can be queued meanwhile; they wait for the next start(), and each project runs only
            // once.
            projects = new ArrayList<>(pending);
            pending.clear();
        }
        for (Project project : projects) {
            project.run(context);
        }
    }

    /**
     * The tasks in the order they run: each after all it depends on.
     */
    static List<String> order(Map<String, List<String>> dependencies) {
        // Each pass takes the first remaining task, in file order, whose dependencies are all
        // already ordered. Example: a depends on b, b on nothing, c on a. Pass one skips a and
        // takes b, pass two takes a, pass three takes c.
        List<String> ordered = new ArrayList<>();
        List<String> left = new ArrayList<>(dependencies.keySet());
        while (!left.isEmpty()) {
            String ready = null;
            for (String name : left) {
                boolean waits = false;
                for (String dependency : dependencies.get(name)) {
                    // order() finishes before any task runs, so an unknown name fails the project
                    // before any task has started.
                    if (!dependencies.containsKey(dependency)) {
                        throw new IllegalArgumentException("task " + name + " depends on unknown task " + dependency);
                    }
                    waits |= !ordered.contains(dependency);
                }
                if (!waits) {
                    ready = name;
                    break;
                }
            }
            if (ready == null) {
                // No remaining task is free, as when a depends on b and b on a, or a task depends
                // on itself. This throws after onProjectStart, escapes start(), and skips the
                // projects left in its copy.
                throw new IllegalArgumentException("tasks depend on each other in a cycle: " + left);
            }
            ordered.add(ready);
            left.remove(ready);
        }
        return ordered;
    }

    private static class Project {
        final Map<String, List<String>> dependencies = new LinkedHashMap<>();
        final Map<String, String> classes = new HashMap<>();
        ProjectExecuteListener listener;
        ExecuteRecordCallback recordCallback;

        void add(String name, String className, List<String> depends) {
            dependencies.put(name, depends);
            classes.put(name, className);
        }

        void run(Context context) {
            long projectStart = System.currentTimeMillis();
            listener.onProjectStart();
            Map<String, Long> records = new LinkedHashMap<>();
            for (String name : order(dependencies)) {
                long start = System.currentTimeMillis();
                try {
                    // A missing class or constructor, a failed cast, or an Exception thrown by run
                    // is only logged, and the loop moves on to the next task.
                    Task task = (Task) Class.forName(classes.get(name)).getConstructor().newInstance();
                    task.name = name;
                    TaskerLog.d("run task " + name);
                    task.run(context);
                } catch (Exception e) {
                    Logger2.LogE("COM-Tasker", "task " + name + " failed", e);
                }
                // The time is recorded and onTaskFinish is called even for a failed task, so the
                // records cover every task.
                records.put(name, System.currentTimeMillis() - start);
                listener.onTaskFinish(name);
            }
            listener.onProjectFinish();
            recordCallback.onGetTaskExecuteRecord(records);
            recordCallback.onGetProjectExecuteTime(System.currentTimeMillis() - projectStart);
        }
    }
}
