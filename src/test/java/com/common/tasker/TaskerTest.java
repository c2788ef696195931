/*
 * Checks the task framework that runs the app's startup work. Projects are read from XML, ordered
 * by their dependencies and logged by the dispatcher under "COM-TaskerDispatcher". finished parses
 * those log lines back into the names of a project's completed tasks in order, so the tests
 * compare plain lists. The launch project runs at app start and the resume project when the app
 * returns to the foreground. A hand-built project shows that a task that throws does not stop the
 * tasks after it.
 */
package com.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.common.common.utils.ProjectLauncher;

import happy.pixel.coloring.art.color.games.GameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaskerTest {

    private static List<String> finished(String project) {
        // Keeps the lines that start with "<project>】Task *" and takes the name between "*** " and
        // " ***". For example, "LAUNCH】Task *** version *** …" gives "version".
        return ShadowLog.getLogsForTag("COM-TaskerDispatcher").stream()
                .filter(l -> l.msg.startsWith(project + "】Task *"))
                .map(l -> l.msg.replaceAll(".*\\*\\*\\* (.*) \\*\\*\\*.*", "$1")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void launchProjectRunsMainAndSubTasksInDependencyOrder() {
        // the app's start ran the launch project, built from launch_base.xml, launch.xml and launch_sub.xml
        List<String> tasks = finished("LAUNCH");
        assertEquals(Arrays.asList("otherProcess", "version", "channel", "launchDay", "providers", "logRecord", "bugly",
                "firebase", "appsFlyer", "workLog", "onlineConfig", "onlineTime", "gameBox", "testDevice", "fcm",
                "oneSignal"), tasks);
        // After the otherProcess task, ProjectLauncher holds an application for use by other
        // processes.
        assertNotNull(ProjectLauncher.getApplicationForOtherProcess());
        assertTrue(ShadowLog.getLogsForTag("COM-TaskerDispatcher").stream()
                .anyMatch(l -> l.msg.startsWith("LAUNCH】Tasks cost total time")));
    }

    @Test
    public void resumeProjectRunsWhenTheAppReturnsToTheForeground() {
        ActivityController<GameAct> game = Robolectric.buildActivity(GameAct.class).setup();
        // Opening the game screen alone runs no resume tasks. Only a stop followed by a restart
        // and resume does.
        assertTrue(finished("RESUME").isEmpty());
        game.pause().stop();
        game.restart().resume();
        assertEquals(Arrays.asList("onlineTimeFront", "forceUpdate"), finished("RESUME"));
    }

    @Test
    public void tasksRunAfterWhatTheyDependOn() {
        // The map's insertion order is c, a, b, yet order puts every task after its dependencies,
        // giving a, then b, then c.
        Map<String, List<String>> graph = new LinkedHashMap<>();
        graph.put("c", Arrays.asList("b"));
        graph.put("a", Arrays.<String>asList());
        graph.put("b", Arrays.asList("a"));
        assertEquals(Arrays.asList("a", "b", "c"), TaskerManager.order(graph));

        // With a now depending on c, the chain a → c → b → a is a cycle, so order throws.
        graph.put("a", Arrays.asList("c"));
        try {
            TaskerManager.order(graph);
            fail("a cycle has no order");
        } catch (IllegalArgumentException expected) {
        }
        // Every dependency must be a key of the map; a name that appears only as a dependency is
        // rejected.
        graph.put("a", Arrays.asList("missing"));
        try {
            TaskerManager.order(graph);
            fail("an unknown dependency has no order");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Records the order steps run in. */
    public static class RecordingTask extends Task {
        /**
         * ran is static and shared by every RecordingTask, so it is cleared before the project is
         * built.
         */
        static StringBuilder ran = new StringBuilder();

        @Override
        public void run(android.content.Context context) {
            ran.append(getName());
            if ("bad".equals(getName())) {
                throw new IllegalStateException("step failed");
            }
        }
    }

    @Test
    public void aFailingTaskDoesNotStopTheProject() {
        // "after" is a sub task that depends on "bad", and "bad" throws from run.
        String xml = "<project><main><task name=\"bad\" class=\"" + RecordingTask.class.getName() + "\"/></main>"
                + "<sub><task name=\"after\" class=\"" + RecordingTask.class.getName() + "\" depends=\"bad\"/></sub></project>";
        long[] total = {-1};
        TaskerManager tasker = TaskerManager.getInstance(RuntimeEnvironment.getApplication());
        RecordingTask.ran.setLength(0);
        tasker.addProjectsViaFile(new java.io.ByteArrayInputStream(xml.getBytes()), new ProjectExecuteListener() {
            public void onTaskFinish(String taskName) {
            }

            public void onProjectStart() {
            }

            public void onProjectFinish() {
            }
        }, new ExecuteRecordCallback() {
            public void onGetTaskExecuteRecord(Map<String, Long> records) {
                // The execution records keep both tasks in run order, including the one that
                // failed.
                assertEquals(Arrays.asList("bad", "after"), Arrays.asList(records.keySet().toArray()));
            }

            public void onGetProjectExecuteTime(long time) {
                total[0] = time;
            }
        });
        tasker.start();
        // Both tasks have already run by the time start returns, and a total time was reported.
        assertEquals("badafter", RecordingTask.ran.toString());
        assertTrue(total[0] >= 0);
    }
}
