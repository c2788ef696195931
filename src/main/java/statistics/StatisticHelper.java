/*
 * Sends ad, retention and online-time events through AppEventManager, each under a fixed category
 * with an event name built from the arguments; level 5, for example, gives time_level_5. Retention
 * events are sent at most once for each launch-day count, using a SharedPreferences flag.
 */
package statistics;

import android.content.Context;

import com.common.common.AppEventManager;
import com.common.common.utils.AppLauncherDay;
import com.common.common.utils.Logger2;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ObjectUtil;

import java.util.Locale;

import crypto.StringDecryptor;

public class StatisticHelper {

    protected static void logInfo(String content) {
        Logger2.LogD("COM-COMStatisticHelper", content);
    }

    protected static void logError(String content) {
        Logger2.LogE("COM-COMStatisticHelper", content);
    }

    public static void onEventByAds(String eventName) {
        logInfo("上报广告点击事件：" + eventName);
        AppEventManager.onEvent("", eventName);
    }

    public static void onEventByAdsClickNum(Context context, String pEventChildName, int pLevel ) {
       // For example, "ad_click" with level 3 gives "ad_click_3" under af_ad_level_achieved.
       String eventName = pEventChildName +"_"+ pLevel ;
        logInfo("上报广告点击事件集：" + eventName);
       AppEventManager.onEvent("af_ad_level_achieved",eventName);
    }

    public static void onEventNextDayStart(Context context) {
        // While the old event system is not initialized, nothing is sent or stored, and only an
        // error is logged.
        if (EventStatistic.checkInitialized()) {
            int d = AppLauncherDay.getInstance().getLauncherDays(context);
            // The flag key is a decrypted format pattern filled with the day count d.
            String key = String.format(Locale.ENGLISH, StringDecryptor.decrypt(new byte[]{}, new byte[]{}), d);
            // The stored string defaults to "false", so a day not yet seen counts as unreported.
            // For d = 3 the event is day_3_start, and the flag is then set to "true", so repeat
            // calls only log.
            if (!ObjectUtil.ObjectToBoolean(SharedPreferencesUtil.getInstance().getString(context, key, String.valueOf(false)))) {
                String eventName = String.format(Locale.ENGLISH, "day_%d_start", d);
                AppEventManager.onEvent("user_days", eventName);
                SharedPreferencesUtil.getInstance().setString(context, key, String.valueOf(true));
                logInfo(String.format(Locale.ENGLISH, StringDecryptor.decrypt(new byte[]{}, new byte[]{}), d));
            } else {
                logInfo(String.format(Locale.ENGLISH, "%d日留存已经上报", d));
            }
        } else {
            logError("旧事件未初始化，暂不上报留存事件");
        }
    }

    public static void onEventOnLineTimeNum(int level) {
        logInfo("上报给服务器时长累计事件：" + level);
        AppEventManager.onEvent("af_level_achieved", "time_level_" + level);
    }
}
