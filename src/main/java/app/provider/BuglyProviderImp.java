/*
 * Sets up Bugly crash reporting once, using the BUGLY_ID config value, and attaches device,
 * install and game-state details to each crash. initBugly must run first: it caches the device
 * fields that the crash callback reads later, and it registers that callback. The callback sets
 * crashHappened, emits an app_exception event through AppEventManager, and returns extra
 * key/values to Bugly. Those values include anything stored through
 * setExceptionExtrasFromGameStatic, and such entries are kept until one crash uses them and clears
 * them. The remaining methods pass caught throwables to Bugly or forward events.
 */
package app.provider;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.AppContext;
import com.common.common.AdsConfig;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.Logger2;
import com.common.common.utils.ToastUtils;
import com.common.common.utils.MemoryUtils;
import com.common.common.utils.ChannelUtil;
import com.common.common.AppEventManager;
import com.common.route.statistic.bugly.BuglyProvider;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import statistics.GameInfoManager;

public class BuglyProviderImp implements BuglyProvider {
    //存放附加异常数据
    private ConcurrentHashMap<String, String> extraExceptionInfo = new ConcurrentHashMap<>();
    //是否发生闪退异常
    private boolean crashHappened = false;
    /**
     * Set only when a BUGLY_ID is present, so a call made without an ID leaves this false and can
     * be retried later.
     */
    private boolean initialized = false;
    /**
     * These are filled once by loadDeviceInfo and read later inside the crash callback; they stay
     * null if initBugly got a null context.
     */
    private String deviceId, sysLanguage, country, installVersion, installTime, networkType;

    //截取一定长度的字符串
    private String truncate(String str) {
        // A null or empty input gives "", so error_msg and error_stack in the event are never
        // null.
        if (TextUtils.isEmpty(str)){
            return "";
        }
        // Keeps at most the first 500 characters; for example, a 1,200-character stack trace is
        // cut to characters 0 to 499.
        return str.length() > 500 ? str.substring(0, 500) : str;
    }

    //默认获取东八区时间
    private String formatTimestamp(long time) {
        // The zone is fixed to Asia/Shanghai (UTC+8), so the formatted time does not depend on the
        // device's own time zone.
        String timeStamp = DisplayUtils.date2TimeStamp(time, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Asia/Shanghai"));
        return timeStamp;
    }

    //上报闪退异常事件信息
    private void reportExceptionEvent(int exceptionType, String errorType, String errorMessage, String errorStackTrace) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("exception_type", exceptionType);
        eventMap.put("device_low_memory", MemoryUtils.sysLowMemory(AppContext.curApp()));
        // Dividing by 1,048,576 and casting to int truncates the value; for example, 3,221,225,472
        // becomes 3072.
        eventMap.put("device_memory_size", (int) (DevicesUtils.getTotalMemory(AppContext.curApp()) / (1024 * 1024)));
        eventMap.put("device_avail_memory_size", (int) (DevicesUtils.getAvailMemory(AppContext.curApp()) / (1024 * 1024)));
        eventMap.put("game_name", GameInfoManager.getInstance().getGameName());
        eventMap.put("mode_name", GameInfoManager.getInstance().getModeName());
        eventMap.put("mode_level", GameInfoManager.getInstance().getModeLevel());
        eventMap.put("error_msg", truncate(errorMessage));
        eventMap.put("error_stack", truncate(errorStackTrace));
        AppEventManager.onNewEvent("app_exception", eventMap);
    }

    private void loadDeviceInfo(Context context) {
        // Returning early here leaves every cached field null, and those nulls then reach the
        // crash callback's maps.
        if (context == null) return;
        //加载设备信息相关静态信息
        deviceId = DevicesUtils.getDeviceId();
        sysLanguage = DevicesUtils.getOsLanguage(context);
        country = DevicesUtils.getOsCountryCode(context);
        installVersion = com.common.common.utils.AppInstallInfo.getInstance().getInstallVersion(context);
        installTime = formatTimestamp(com.common.common.utils.AppInstallInfo.getInstance().getFirstInstallTime(context));
        networkType = NetworkUtils.checkNetworkType(context);
    }

    /**
     * 初始化Bugly
     */
    @Override
    public void initBugly(Context context) {
        if (initialized) {
            Logger2.LogE("COM-BuglyProvider", "重复初始化Bugly!");
            return;
        }
        // If the ID is empty, the else branch only shows a toast, and Bugly is never started.
        String buglyId = AdsConfig.getAdsContantValueString("BUGLY_ID", "");
        if (!TextUtils.isEmpty(buglyId)) {
            initialized = true;
            loadDeviceInfo(context);
            //创建bugly策略
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(ChannelUtil.instance().getAppChannel());
            strategy.setDeviceModel(Build.MODEL);
            strategy.setDeviceID(deviceId);
            // This one flag drives ANR trace capture, main-stack recording and the all-thread
            // stack setting at init.
            boolean isLoadAllInfo = GameInfoManager.getInstance().buglyLoadAllInfoFilter();
            Logger2.LogD("CrashReport", "bugly isLoadAllInfo..>" + isLoadAllInfo);
            strategy.setEnableCatchAnrTrace(isLoadAllInfo);
            strategy.setEnableRecordAnrMainStack(isLoadAllInfo);
            //设置闪退回调，附加自定义信息
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                              String errorMessage,
                                                              String errorStackTrace) {
                    // isHappenException reads this flag afterwards to learn that a crash was
                    // handled.
                    crashHappened = true;
                    //上报异常事件
                    reportExceptionEvent(crashType, errorType, errorMessage, errorStackTrace);

                    // Every value put into this ConcurrentHashMap must be non-null, or put throws
                    // inside the callback.
                    ConcurrentHashMap<String, String> extraInfo = new ConcurrentHashMap<>();
                    extraInfo.put("sys_language", sysLanguage);
                    extraInfo.put("country", country);
                    extraInfo.put("install_ver", installVersion);
                    extraInfo.put("install_time", installTime);
                    extraInfo.put("network", networkType);
                    extraInfo.put("game_name", GameInfoManager.getInstance().getGameName());
                    extraInfo.put("mode_name", GameInfoManager.getInstance().getModeName());
                    extraInfo.put("mode_level", String.valueOf(GameInfoManager.getInstance().getModeLevel()));
                    // The game-supplied entries are added last, so a game key such as "country"
                    // replaces the cached value of the same name.
                    extraInfo.putAll(extraExceptionInfo);
                    Logger2.LogD("CrashReport", extraInfo.toString());
                    // Clearing the map after the copy means each game-supplied entry is attached
                    // to one crash only.
                    extraExceptionInfo.clear();
                    return extraInfo;
                }
            });
            // Whether the app is a debug build is passed to Bugly as its debug-mode argument.
            CrashReport.initCrashReport(context, buglyId, AppContext.isDebugVersion(), strategy);
            // The same device ID used in the strategy also serves as the Bugly user ID.
            CrashReport.setUserId(deviceId);
            CrashReport.setAllThreadStackEnable(context,isLoadAllInfo,isLoadAllInfo);
            Logger2.LogD("COM-BuglyProvider", "初始化Bugly,BuglyID：" + buglyId + ", 用户ID：" + deviceId);
        } else {
            ToastUtils.getInstances().showToastLong(context, "注意！！！！！未填写BuglyId！！！！");
        }
    }

    /**
     * 是否发生闪退异常
     */
    @Override
    public boolean isHappenException() {
        return crashHappened;
    }

    /**
     * 上报堆栈信息
     */
    @Override
    public void postCatchedException(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }

    @Override
    public void reportActiveEvent(String eventId, Map data) {
        // The data is copied into a new HashMap before it is sent; the HashMap copy constructor
        // throws on null data.
        AppEventManager.onNewEvent(eventId, new HashMap<>(data));
    }

    @Override
    public void reportException(int crashType, String errorType, String errorMessage, String errorStackTrace, boolean printLog) {
        Logger2.LogD("COM-BuglyProvider", "reportException call ");
    }

    /**
     * 设置异常的静态附加信息
     */
    @Override
    public void setExceptionExtrasFromGameStatic(String key, String value) {
        long currentTime = System.currentTimeMillis();
        // The stored value is the current UTC+8 time in yyyy-MM-dd HH:mm:ss form, a colon, then
        // the value; storing the same key again replaces the earlier entry.
        extraExceptionInfo.put(key, formatTimestamp(currentTime) + ":" + value);
    }

}
