/*
 * Holds a process-wide LogSink and flags set by init, forwards log lines and uploads to that sink,
 * and decides once per init whether this run is sampled. Calls made before init, or after init
 * with a null sink, drop their output.
 */
package work.log;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Random;

/**
 * object	日志打印和上传
 **/
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WorkManagerLogger {

    public static boolean enabled;

    private static LogSink logger;

    public static boolean sampled;

    public static long lastSampledTime;

    private static boolean shouldSample(String samplingRateStr) {
        // 采样率为正整数，数值越大，被采中的可能性越小
        // 例如：采样率为20，则有1/20的可能性被采中
        int samplingRate = parseSamplingRate(samplingRateStr, 0);
        // A rate of 20 gives nextInt(20) == 0, a 1-in-20 chance; zero, negative or unparsable
        // rates never sample.
        boolean shouldSample = samplingRate > 0 && new Random().nextInt(samplingRate) == 0;
        return shouldSample;
    }

    public static void init(boolean enabled, String samplingRate, LogSink logger) {
        WorkManagerLogger.enabled = enabled;
        WorkManagerLogger.logger = logger;
        printLog("初始化CMWorkManager, samplingRate:" + samplingRate);
        boolean shouldSample = shouldSample(samplingRate);
        if (shouldSample) {
            // Set only on a hit, so a miss keeps the earlier timestamp.
            lastSampledTime = System.currentTimeMillis();
            printLog("命中采样率");
        }
        sampled = shouldSample;
    }

    private static int parseSamplingRate(String samplingRateStr, int defaultValue) {
        int samplingRate = defaultValue;
        if (!TextUtils.isEmpty(samplingRateStr)) {
            try {
                // Rounds fractions up, so "2.1" becomes 3; a parse failure keeps the default.
                samplingRate = (int)(Math.ceil(Double.parseDouble(samplingRateStr)));
            } catch (Exception e) {
            }
        }
        return samplingRate;
    }

    public static void printLog(String log) {
        // Reads the field once so the null check and the call use the same sink.
        LogSink logger = WorkManagerLogger.logger;
        if (logger != null) {
            logger.printLog("cmwm-", log);
        }
    }

    public static void upload(HashMap<String, Object> workTaskInfo) {
        LogSink logger = WorkManagerLogger.logger;
        if (logger != null) {
            logger.upload(workTaskInfo);
        }
    }
}
