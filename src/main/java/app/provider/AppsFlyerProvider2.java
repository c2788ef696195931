/*
 * Wraps the AppsFlyer SDK behind one shared instance that sets it up, starts it and forwards app
 * events to it. init runs initAppsFlyer once: it picks the dev key and host, configures device-id
 * collection and logging, sets the customer user id (or makes the SDK wait for it when delayed),
 * then starts the SDK. The start listener reports the outcome and begins polling for the AppsFlyer
 * id. The sessionStarted flag gates the next-day, revenue and level events. In delayed mode that
 * flag turns on only through manualStartLogSession or the four-minute timer, and a next-day event
 * deferred until then is replayed once it does.
 */
package app.provider;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.common.common.AppEventManager;
import com.common.common.AdsConfig;
import com.common.common.AppContext;
import com.common.common.act.v2.ActivityRegistry;
import com.common.common.utils.CipherUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.LocationUtils;
import com.common.common.utils.Logger2;
import com.common.common.utils.AppLauncherDay;
import com.common.common.utils.ObjectUtil;

import consent.ConsentManager;

import crypto.StringDecryptor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * init must run before the other methods, because it stores the Application that the preference
 * reads and writes and the session-logging calls use.
 */
public class AppsFlyerProvider2 {
    /**
     * Both constants are produced once at class load by StringDecryptor from the byte arrays in
     * the static block.
     */
    private final static String cipherTag;
    public final static String cipherOther;

    static {
    cipherTag = StringDecryptor.decrypt(new byte[]{
    }, new byte[]{
    });
    cipherOther = StringDecryptor.decrypt(new byte[]{
    }, new byte[]{
    });}
    /**
     * Created lazily by getInstance and then reused, so all callers share the flags and cached
     * values below.
     */
    private static AppsFlyerProvider2 instance = null;
    private static final Object lock = new Object();
    /**
     * Cached AppsFlyer id, filled by fetchAppsFlyerId from preferences or, failing that, from the
     * SDK.
     */
    protected String appsFlyerId;
    /**
     * Makes init a no-op after the first successful call.
     */
    protected boolean initialized;
    private Application application;
    /**
     * True once AppsFlyer may receive session-bound events: set straight after start when not
     * delayed, otherwise only when a delayed start completes.
     */
    private boolean sessionStarted;
    /**
     * Set when the delayed start has completed, so a second manualStartLogSession call takes the
     * failure branch.
     */
    private boolean delayFinished;
    private boolean delayEnabled;
    private Handler mainHandler;
    /**
     * Records that sendNextDayEvent was called before the session started, so flushPendingNextDay
     * can replay it.
     */
    private boolean nextDayPending;
    private final int maxRetryCount;
    private final int minRetryCount;
    /**
     * Counts down the remaining AppsFlyer id fetch attempts; it starts equal to maxRetryCount,
     * which makes the first attempt run without delay.
     */
    private int retryCount;
    /**
     * Key for getBase64Decode, derived on first use and cached.
     */
    private String decryptKey;
    private final String defaultPrefix;
    private final String zeroIv;
    /**
     * Boxed so that null means the online switch has not been read yet.
     */
    Boolean reportEnabled;

    /**
     * Builds the payload of an "af_callback" analytics event and leaves out every argument that is
     * empty. A non-numeric errorType is printed and left out of the map. A message longer than 200
     * characters is cut to its first 198: 250 characters become 198, and exactly 200 are kept
     * whole.
     */
    private void trackCallback(String event, String status, String name, String errorType, String errorMsg) {
        HashMap<String, Object> map = new HashMap();
        map.put("type", event);
        if (!TextUtils.isEmpty(status)) {
            map.put("status", status);
        }

        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }

        if (!TextUtils.isEmpty(errorType)) {
            try {
                map.put("errotype", Integer.parseInt(errorType));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            if (errorMsg.length() > 200) {
                errorMsg = errorMsg.substring(0, 198);
            }

            map.put("error_msg", errorMsg);
        }

        AppEventManager.onNewEvent("af_callback", map, new int[]{1});
    }

    /**
     * The second null check inside the synchronized block stops two threads that both passed the
     * first check from each creating an instance.
     */
    public static AppsFlyerProvider2 getInstance() {
        if (instance == null) {
            synchronized(lock.getClass()) {
                if (instance == null) {
                    instance = new AppsFlyerProvider2();
                }
            }
        }

        return instance;
    }

    public AppsFlyerProvider2() {
        // The Handler is bound to the main looper, so id retries and the delayed completion run on
        // the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.nextDayPending = false;
        this.maxRetryCount = 10;
        this.minRetryCount = 0;
        this.retryCount = this.maxRetryCount;
        this.decryptKey = null;
        this.defaultPrefix = "";
        this.zeroIv = "0000000000000000";
        this.initialized = false;
        this.delayFinished = false;
        this.sessionStarted = false;
        this.delayEnabled = false;
    }

    /**
     * Has an effect only when the local config is foreign. With UMP it just enables TCF data
     * collection. Otherwise it sends GDPR consent built from ConsentManager inside the EEA (or
     * when the location is unknown) and non-GDPR consent elsewhere. Only manualStartLogSession
     * calls it.
     */
    private void configureConsent() {
        boolean isInForeign = LocationUtils.isLocalConfigInForeign();
        if (!isInForeign) {
            logInfo("local is not in foreign,return !");
        } else {
            if (ConsentManager.isUMP()) {
                AppsFlyerLib.getInstance().enableTCFDataCollection(true);
            } else {
                AppsFlyerConsent consent;
                if (ConsentManager.locationInEeaOrUnknown()) {
                    boolean hasConsentForDataUsage = ConsentManager.canCollectDataInEEA(AppContext.curApp());
                    boolean hasConsentForAdsPersonalization = ConsentManager.isAllowShowPersonalAds(AppContext.curApp());
                    logInfo("In eea hasConsentForDataUsage = " + hasConsentForDataUsage + ", hasConsentForAdsPersonalization = " + hasConsentForAdsPersonalization);
                    consent = AppsFlyerConsent.forGDPRUser(hasConsentForDataUsage, hasConsentForAdsPersonalization);
                } else {
                    logInfo("Not in eea hasConsentForDataUsage ");
                    consent = AppsFlyerConsent.forNonGDPRUser();
                }

                AppsFlyerLib.getInstance().setConsentData(consent);
            }

        }
    }

    protected static void logInfo(String msg) {
        logDebug(msg);
    }

    private void flushPendingNextDay() {
        if (this.nextDayPending) {
            this.sendNextDayEvent(AppContext.curApp());
        }

    }

    /**
     * Reads "report_af_event_state" once and caches it. A missing or non-numeric value falls back
     * to 0 and disables callback reporting, and any non-zero value enables it.
     */
    private boolean isReportEnabled() {
        if (this.reportEnabled == null) {
            int value = ObjectUtil.ObjectToIntDef(AppEventManager.getOnlineConfigParams("report_af_event_state"), 0);
            this.reportEnabled = value != 0;
        }

        return this.reportEnabled;
    }

    protected static void logDebug(String msg) {
        Logger2.LogD("COM-AppsFlyerProvider", msg);
    }

    /**
     * Runs on the four-minute timer that initAppsFlyer posts for domestic delayed setups. Setting
     * the customer id and logging the session releases the SDK's wait from waitForCustomerUserId,
     * after which session-bound events are allowed and any deferred next-day event is sent.
     */
    private void completeDelayedInit() {
        this.delayFinished = true;
        logDebug("延时上报结束");
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getDeviceId(false) + "|" + AppContext.getUmengAppKey(), this.application);
        this.sessionStarted = true;
        logNoRemove("AppsFlyer init success");
        this.flushPendingNextDay();
    }

    /**
     * Each run fetches the id and decrements retryCount, then reposts itself while the id is still
     * empty and the count is above zero. Trace: the count is 10 on the first post, so the delay is
     * 0. The run drops it to 9, and the following posts wait 30 s each. The run that drops it to 0
     * stops, so there are at most ten attempts spanning about 270 s.
     */
    private void scheduleIdRetry() {
        this.mainHandler.postDelayed(new Runnable() {
            public void run() {
                logInfo("getAppsFlyerIdRetry CURR_RETRY_COUNT " + retryCount);
                fetchAppsFlyerId();
                --retryCount;
                if (TextUtils.isEmpty(appsFlyerId) && retryCount > minRetryCount) {
                    scheduleIdRetry();
                }

            }
        }, this.retryCount == this.maxRetryCount ? 0 : 30000);

    }

    /**
     * Passes the registered activity when there is one, otherwise the Application, since start
     * needs a Context.
     */
    private void startAppsFlyer() {
        TrackCallbackImpl listener = new TrackCallbackImpl();

        ContextWrapper defaultActivity = ActivityRegistry.getInstance().getAct();
        if(defaultActivity == null) {
            defaultActivity = this.application;
        }

        AppsFlyerLib.getInstance().start(defaultActivity, null, listener);
        // In delayed mode the flag stays false here and is raised later by completeDelayedInit or
        // manualStartLogSession.
        this.sessionStarted = !this.delayEnabled;
    }

    private SharedPreferencesUtil getPrefs() {
        return SharedPreferencesUtil.getInstance();
    }

    /**
     * Preferences under "APPSFLY_ID" come first. Only when they hold nothing is the SDK asked, and
     * its answer is stored so that later calls read it back from preferences.
     */
    private String fetchAppsFlyerId() {
        this.appsFlyerId = this.getPrefs().getString(this.application, "APPSFLY_ID", "");
        if (TextUtils.isEmpty(this.appsFlyerId)) {
            this.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(AppContext.curApp());
            this.getPrefs().setString(this.application, "APPSFLY_ID", this.appsFlyerId);
            logInfo(this.appsFlyerId + "");
        }

        return this.appsFlyerId;
    }

    protected static void logNoRemove(String msg) {
        Logger2.noRemoveLogD("COM-AppsFlyerProvider", msg);
    }

    /**
     * The dev key comes from the ads config "APPSFLYER_ID", with getBase64Decode's result used as
     * the default and again when the config value is empty.
     */
    protected void initAppsFlyer(Application application) {
        logDebug("开始AF性能事件【performance_AF_INIT_TIME】时间统计");
        String appsflyer_uid = AdsConfig.getAdsContantValueString("APPSFLYER_ID", this.getBase64Decode(""));
        if (TextUtils.isEmpty(appsflyer_uid)) {
            appsflyer_uid = this.getBase64Decode("");
        }

        // A non-empty online "af_route_host" replaces the SDK host before init; otherwise the SDK
        // default host stays.
        String afRouteHost = ObjectUtil.ObjectToStringDef(AppEventManager.getOnlineConfigParams("af_route_host"), "");
        if (TextUtils.isEmpty(afRouteHost)) {
            Logger2.LogD("COM-AppsFlyerProvider", "Default af route host make effects!");
        } else {
            Logger2.LogD("COM-AppsFlyerProvider", "New af route host make effects!");
            AppsFlyerLib.getInstance().setHost("", afRouteHost);
        }

        // Calling init before the collection, logging and customer-id setters, and before start,
        // lets those settings apply to the first launch.
        AppsFlyerLib.getInstance().init(appsflyer_uid, null, application);
        this.configureDeviceIdCollection();
        if (AppContext.isDebugVersion() || Logger2.isShowLog()) {
            logDebug("");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        if (this.delayEnabled) {
            // Holds SDK reporting until a customer user id arrives via setCustomerIdAndLogSession.
            // Foreign configs get no timer, so only manualStartLogSession ends their wait.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            if (!LocationUtils.isLocalConfigInForeign()) {
                // Domestic configs finish the delayed start on their own after four minutes
                this.mainHandler.postDelayed(() -> {
                    this.completeDelayedInit();
                }, 240000L);
            }
        } else {
            // Without delay the customer id is the device id and the app key joined by "|", set
            // before start so the first launch already carries it.
            AppsFlyerLib.getInstance().setCustomerUserId(DevicesUtils.getDeviceId() + "|" + AppContext.getUmengAppKey());
            logNoRemove("AppsFlyer init success");
        }

        // Set before startAppsFlyer runs, so a re-entrant init cannot start the SDK twice.
        this.initialized = true;

        startAppsFlyer();


    }

    /**
     * Only the first call counts: a later call with a different delayReport value is ignored and
     * changes nothing.
     */
    protected void init(Application application, boolean delayReport) {
        if (this.initialized) {
            logInfo("已经初始化AF直接返回");
        } else {
            this.delayEnabled = delayReport;
            this.application = application;
            logDebug("AppsFlyer init begin ,是否延时:" + delayReport);
            this.initAppsFlyer(application);
        }
    }

    /**
     * Only logs the duration; day is not used.
     */
    protected void onUsageDuration(Long time, int day) {
        logDebug("AF获取用户时长：" + time);
    }

    /**
     * Reverses the input string, then decrypts it with the cached key and a fixed all-zero IV
     * string. Any exception is printed and yields "", which callers treat as an empty value.
     */
    public String getBase64Decode(String encoded) {
        try {
            if (TextUtils.isEmpty(this.decryptKey)) {
                this.decryptKey = CipherUtils.decrypt("", "0000000000000000", null);
            }

            String reversed = DisplayUtils.getReverseString(encoded);
            return new String(CipherUtils.decrypt(reversed, this.decryptKey, "0000000000000000"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Works only in delayed mode before the delay has completed. Consent is applied first, so the
     * SDK has it before the session is logged.
     */
    public void manualStartLogSession() {
        logInfo("调用主动触发延时");
        if (this.delayEnabled && !this.delayFinished) {
            this.configureConsent();
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getDeviceId(false) + "|" + AppContext.getUmengAppKey(), this.application);
            this.sessionStarted = true;
            this.delayFinished = true;
            logInfo("主动触发延时结束....");
            logNoRemove("AppsFlyer init success");
            this.flushPendingNextDay();


        } else {
            logInfo("主动触发延时结束失败...delayReport.>" + this.delayEnabled + "<....isDelayDone>" + this.delayFinished);
        }
    }

    /**
     * Sends the event with a one-entry value map whose value is 1.
     */
    public void onEvent(Context ctx, String eventName) {
        Map<String, Object> eventValue = new HashMap();
        eventValue.put("", 1);
        this.onEvent(ctx, eventName, eventValue);
    }

    /**
     * For a non-null channel not containing "google", automatic IMEI and Android ID collection is
     * switched off and the values from DevicesUtils are supplied instead. On API 29 and up, OAID
     * collection is also switched on. A null channel leaves the SDK defaults.
     */
    protected void configureDeviceIdCollection() {
        String channel = ChannelUtil.instance().getAppChannel();
        if (channel != null && !channel.contains("google")) {
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
            AppsFlyerLib.getInstance().setImeiData(DevicesUtils.getIMEI());
            AppsFlyerLib.getInstance().setAndroidIdData(DevicesUtils.getAndroidId());
            if (Build.VERSION.SDK_INT > 28) {
                AppsFlyerLib.getInstance().setCollectOaid(true);
            }
        }

    }

    /**
     * Before the session starts, the call is only marked pending. After that, each launch day from
     * 1 to 7 is reported once. For day 3 the key is "common_3_day": "day_3_start" goes to
     * AppsFlyer and AppEventManager, and the key is saved as "true". Days outside 1–7 are only
     * logged and store no flag.
     */
    protected void sendNextDayEvent(Context ctx) {
        if (!this.sessionStarted) {
            this.nextDayPending = true;
            logInfo("AF延迟没有结束onEventNextDayStart直接return");
        } else {
            this.nextDayPending = false;
            int launchDay = AppLauncherDay.getInstance().getLauncherDays(ctx);
            Locale locale = Locale.ENGLISH;
            String key = String.format(locale, "common_%d_day", launchDay);
            if (!ObjectUtil.ObjectToBoolean(this.getPrefs().getString(this.application, key, String.valueOf(false)))) {
                if (launchDay >= 1 && launchDay <= 7) {
                    String event = String.format(locale, "day_%d_start", launchDay);
                    this.onEvent(ctx, event);
                    AppEventManager.onNewEvent(event, new HashMap<>());
                    this.getPrefs().setString(this.application, key, String.valueOf(true));
                } else {
                    logDebug(String.format(locale, "第%d天打开，不用上报", launchDay));
                }

            } else {
                logDebug(String.format(locale, "%d日留存已经上报", launchDay));
            }
        }
    }

    /**
     * Events arriving before the session starts are dropped, not queued.
     */
    protected void sendRevenueEvent(Context ctx, Float revenue, String contentType, String contentId, String currency) {
        if (!this.sessionStarted) {
            logInfo("AF延迟没有结束onEventRevenueProtected直接return");
        } else {
            Float proportion;
            // -1 marks a missing online "revenue_proportion", so an explicit -1 online is treated
            // as missing too. The fallback is the ads-config value, and 0.7 is kept when that is
            // absent or unparseable.
            Float value = ObjectUtil.ObjectToFloatDef(AppEventManager.getOnlineConfigParams("revenue_proportion"), -1.0F);
            if (value == -1.0F) {
                String revenue_proportion = AdsConfig.getAdsContantValueString("revenue_proportion", null);
                proportion = 0.7F;
                if (revenue_proportion != null) {
                    try {
                        proportion = Float.parseFloat(revenue_proportion);
                    } catch (NumberFormatException e) {
                    }
                }
            } else {
                proportion = value;
            }

            Map<String, Object> revenueValue = new HashMap();
            // Only the scaled amount is reported: a revenue of 2.0 with proportion 0.7 gives
            // af_revenue 1.4.
            revenueValue.put("af_revenue", revenue * proportion);
            revenueValue.put("af_content_type", contentType);
            revenueValue.put("af_content_id", contentId);
            revenueValue.put("af_currency", currency);
            this.onEvent(ctx, "in_app_purchase", revenueValue);
            logDebug("Appsflyer触发了收入统计contentId/amount/proportion/currency/：" + contentId + "," + revenue + "," + proportion + "," + currency + ";");
        }
    }

    /**
     * Sends two AppsFlyer events and one AppEventManager event. For level 5 these are
     * "af_level_achieved" with af_level 5 plus "time_level_5" to both. Calls before the session
     * starts are dropped.
     */
    protected void sendTimeLevelEvent(int level) {
        if (!this.sessionStarted) {
            logInfo("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
        } else {
            Context ctx = AppContext.curApp();
            Map<String, Object> eventValue = new HashMap();
            eventValue.put("af_level", level);
            this.onEvent(ctx, "af_level_achieved", eventValue);
            String event = "time_level_" + level;
            this.onEvent(ctx, event);
            AppEventManager.onNewEvent(event, new HashMap<>());
            logInfo("上报给AF服务器时长事件级：" + level);
        }
    }

    public void updateServerUninstallToken(String token) {
        logDebug("updateServerUninstallToken：" + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(AppContext.curApp(), token);
    }

    /**
     * Not gated by sessionStarted: a null context is logged and dropped, and anything else goes
     * straight to the SDK. The result is reported through trackCallback only when the online
     * switch is on.
     */
    public void onEvent(Context context, String eventName, Map<String, Object> eventValue) {
        if (context == null) {
            logInfo("AF事件上报,ctx为空");
        } else {
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue, new AppsFlyerRequestListener() {
                public void onSuccess() {
                    if (isReportEnabled()) {
                        trackCallback("send_event", "success", eventName, null, null);
                    }

                }

                public void onError(int errorCode, @NonNull String errorDesc) {
                    if (isReportEnabled()) {
                        trackCallback("send_event", "fail", eventName, errorCode + "", errorDesc);
                    }

                }
            });
            logInfo(eventName + (eventValue != null ? ",param" + eventValue.toString() : ""));
        }
    }

    /**
     * Listener for the SDK start call: success and failure both report a "track_init" callback,
     * and both begin the id polling.
     */
    private class TrackCallbackImpl implements AppsFlyerRequestListener {
        private TrackCallbackImpl() {
        }

        public void onSuccess() {
            trackCallback("track_init", "success", null, null, null);
            scheduleIdRetry();
        }

        public void onError(int errorCode, @NonNull String errorDesc) {
            trackCallback("track_init", "fail", null, errorCode + "", errorDesc);
            scheduleIdRetry();
        }
    }
}
