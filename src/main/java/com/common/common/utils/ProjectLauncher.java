/*
 * Assembles a task project XML from asset files and hands it to TaskerManager to run, with
 * listeners that log progress and timings. Each execute method names a phase (agree, game, launch,
 * resume, start); buildProjectXml reads <phase>_base.xml and splices the phase's main and sub task
 * fragments into its two placeholder comments, then runProject feeds the result as a stream and
 * starts the manager. Missing assets read as empty text, so an absent fragment adds nothing. A
 * separate weak reference keeps the first registered Context for callers that ask for it later.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.common.tasker.ExecuteRecordCallback;
import com.common.tasker.ProjectExecuteListener;
import com.common.tasker.TaskerLog;
import com.common.tasker.TaskerManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 **@Des: Task启动器
 **/
public class ProjectLauncher {
    /**
     * Set once by registerApplicationForOtherProcess; being weak, it does not keep the Context
     * alive, so get can return null after collection.
     */
    private static WeakReference<Context> appContextRef;

    private static String buildProjectXml(Context context, String param, String... strArrays) {
        // Concatenating with "" turns a null param into the text "null" rather than throwing.
        String mainName = "" + param;
        String mainContent = readAssetText(mainName + "_base.xml", context);
        StringBuilder sbMainReplacement = new StringBuilder();
        // Variant names add <param><name>.xml before the phase's own <param>.xml; null or empty
        // names are skipped, so the {null} array each execute method passes contributes nothing.
        // Example: param launch with variant "_a" reads launch_a.xml, then launch.xml.
        for (String srcName : strArrays) {
            if (!TextUtils.isEmpty(srcName)) {
                String subName = mainName + srcName + ".xml";
                sbMainReplacement.append(readAssetText(subName, context));
            }
        }
        sbMainReplacement.append(readAssetText(mainName + ".xml", context));
        // If the base file lacks the placeholder, or is missing and reads as empty, replace
        // changes nothing and the gathered fragments are dropped.
        mainContent = mainContent.replace("<!--TASKS_MAIN_REPLACEMENT-->", sbMainReplacement.toString());

        StringBuilder sbSubReplacement = new StringBuilder();
        // Same pattern for the sub section: variant _sub files first, then <param>_sub.xml,
        // spliced into the second placeholder.
        for (String srcName : strArrays) {
            if (!TextUtils.isEmpty(srcName)) {
                String subName = mainName + srcName + "_sub.xml";
                sbSubReplacement.append(readAssetText(subName, context));
            }
        }
        sbSubReplacement.append(readAssetText(mainName + "_sub.xml", context));
        mainContent = mainContent.replace("<!--TASKS_SUB_REPLACEMENT-->", sbSubReplacement.toString());
        return mainContent;
    }

    private static void runProject(Context context, final String projectName, String xml) {
        // Turns Tasker's own logging off; progress is reported through the listeners below
        // instead.
        TaskerLog.setLoggable(false);
        // getBytes uses the platform default charset, which on Android is UTF-8.
        ByteArrayInputStream openRawResource = new ByteArrayInputStream(xml.getBytes());
        TaskerManager.getInstance(context).addProjectsViaFile(openRawResource, new ProjectExecuteListener() {

            @Override
            public void onTaskFinish(String taskName) {
                Logger2.LogD("COM-TaskerDispatcher", "" + projectName + "】Task *** " + taskName + " *** is finish.");
            }

            @Override
            public void onProjectStart() {
                Logger2.LogD("COM-TaskerDispatcher", "" + projectName + "】Project is start.");
            }

            @Override
            public void onProjectFinish() {
                Logger2.LogD("COM-TaskerDispatcher", "" + projectName + "】Project is finished.");
            }

        }, new ExecuteRecordCallback() {

            @Override
            public void onGetTaskExecuteRecord(Map<String, Long> records) {
                // Entries are appended with no separator between tasks, so all timings follow the
                // header on one line.
                StringBuilder detailSb = new StringBuilder("" + projectName + "】Tasks cost time detail as follow. \n");
                for (String taskName : records.keySet()) {
                    long time = records.get(taskName);
                    detailSb.append("").append(taskName).append(" ，cost time is ").append(time).append("");
                }
                Logger2.LogD("COM-TaskerDispatcher", detailSb.toString());
            }

            @Override
            public void onGetProjectExecuteTime(long time) {
                Logger2.LogD("COM-TaskerDispatcher", "" + projectName + "】Tasks cost total time " + time + "");
            }
        });
        TaskerManager.getInstance(context).start();
    }

    public static void executeAgree(Context context) {
        String param = "agree";
        String xml = buildProjectXml(context, param, new String[]{null});
        // The uppercased name only labels log lines; asset names use the lowercase param, e.g.
        // agree_base.xml.
        runProject(context, param.toUpperCase(), xml);
    }

    public static void executeGame(Context context) {
        String param = "game";
        String xml = buildProjectXml(context, param, new String[]{null});
        // Unlike the other phases, the project name is logged in lowercase.
        runProject(context, param, xml);
    }

    public static void executeLaunch(Context context) {
        String param = "launch";
        String xml = buildProjectXml(context, param, new String[]{null});
        runProject(context, param.toUpperCase(), xml);
    }

    public static void executeResume(Context context) {
        String param = "resume";
        String xml = buildProjectXml(context, param, new String[]{null});
        runProject(context, param.toUpperCase(), xml);
    }

    public static void executeStart(Context context) {
        String param = "start";
        String xml = buildProjectXml(context, param, new String[]{null});
        runProject(context, param.toUpperCase(), xml);
    }

    /**
     * Returns null if nothing was registered or the referenced Context has been collected.
     */
    public static Context getApplicationForOtherProcess() {
        if (null != appContextRef) {
            return appContextRef.get();
        }
        return null;
    }

    /**
     * Lines are joined without newlines, so "<a>" and "</a>" on separate lines become "<a></a>"; a
     * missing file yields an empty string.
     */
    private static String readAssetText(String AssetFileName, Context mContext) {
        StringBuilder sbReplacement = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager assetManager = mContext.getAssets();
            reader = new BufferedReader(new InputStreamReader(assetManager.open(AssetFileName)));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                sbReplacement.append(tempString);
            }
        } catch (FileNotFoundException e1) {
            // 资源文件不存在时返回空内容
        } catch (IOException e1) {
            // Other read errors are printed, and whatever was read before the error is still
            // returned.
            e1.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return sbReplacement.toString();
    }

    public static void registerApplicationForOtherProcess(Context context) {
        // Only the first registration counts; later calls are ignored even if the first Context
        // has since been collected.
        if (null == appContextRef) {
            appContextRef = new WeakReference<>(context);
        }
    }
}
