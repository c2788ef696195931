/*
 * Wraps TrackTimer so that timing calls run only when an online config switch read at class load
 * is on, and holds public string labels built when the class is initialized.
 */
package tracing;

import com.common.common.AppEventManager;
import com.common.common.utils.TrackTimer;
import com.common.common.utils.ObjectUtil;

import crypto.StringDecryptor;

public class Tracer {
    /**
     * Each label is computed by StringDecryptor.decrypt once, during class initialization.
     */
    public static String labelOne = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String labelTwo = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String labelThree = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String labelFour = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String labelFive = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String labelSix = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String labelSeven = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String labelEight = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String labelNine = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String labelTen = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    public static String onlineConfigRequest = "onlineConfigRequest";
    private static String traceSwitchKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    /**
     * Static fields initialize in textual order, so traceSwitchKey must stay declared above this
     * line. A config value that converts to 0, or the fallback of 0 passed to ObjectToIntDef,
     * turns tracing off, and config changes after class load are not seen.
     */
    private static boolean traceEnabled = ObjectUtil.ObjectToIntDef(AppEventManager.getOnlineConfigParams(traceSwitchKey), 0) != 0;

    /**
     * startTrace and stopTrace check the same fixed flag, so start and stop calls are filtered the
     * same way.
     */
    public static void startTrace(String t) {
        if (traceEnabled) {
            TrackTimer.getInstance().startTrackTime(t);
        }
    }

    public static void stopTrace(String t) {
        if (traceEnabled) {
            TrackTimer.getInstance().stopTrackTime(t);
        }
    }
}
