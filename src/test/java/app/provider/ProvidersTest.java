/*
 * Robolectric tests for the providers that wrap the attribution, analytics, remote config, push,
 * crash, install referrer, advertising id and device info SDKs, plus log recording from the
 * launch. Providers come from ProviderManager's single-instance lookup. The SDK classes record
 * calls in public fields (af.events, analytics.events, CrashReport.reports) that the tests read.
 * App-level events are read back from ShadowLog lines tagged COM-AppEventManager. freshAppsFlyer
 * must run before any AppsFlyer assertion: it drops the provider instance and recorded state,
 * re-runs AppsFlyerHelper.initSDK and idles the main looper so that posted init work has finished.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AppsFlyerLib;
import com.common.common.AdsConfig;
import com.common.common.act.WelcomeAct;
import com.common.common.utils.GlobalParams;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.deviceinfo.DeviceInfoProvider;
import com.common.route.gaid.GaidProvider;
import com.common.route.installreferrer.InstallReferrerProvider;
import com.common.route.onesignal.OneSignalProvider;
import com.common.route.statistic.af.AppsFlyerProvider;
import com.common.route.statistic.bugly.BuglyProvider;
import com.common.route.statistic.firebase.FCMProvider;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.OneSignal;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import router.ProviderManager;
import statistics.AppsFlyerHelper;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private Application app;
    /**
     * The same AppsFlyerLib instance the app uses, so its recorded fields show what the app sent.
     * freshAppsFlyer resets it.
     */
    private final AppsFlyerLib af = AppsFlyerLib.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that events() sees only the lines this test produced.
        ShadowLog.clear();
    }

    private static <T> T provider(Class<T> type) {
        return ProviderManager.getInstance().getSingleProvider(type);
    }

    /** The events the app sent, by name. */
    private static List<String> events() {
        // Keeps lines starting with "event " and takes the second space-separated token. For
        // example, "event cm_message ..." yields "cm_message".
        return ShadowLog.getLogsForTag("COM-AppEventManager").stream().filter(l -> l.msg.startsWith("event "))
                .map(l -> l.msg.split(" ")[1]).collect(Collectors.toList());
    }

    /** AppsFlyer as the app's start sets it up, on a new device. */
    private void freshAppsFlyer(boolean delayed) {
        // Nulling the provider instance lets initSDK build a new one with this call's delayed
        // flag.
        TestSupport.setStatic(AppsFlyerProvider2.class, "instance", null);
        af.events.clear();
        af.eventValues.clear();
        af.sessionStarted = false;
        af.customerUserId = null;
        AppsFlyerHelper.initSDK(app, delayed);
        // Init posts work to the main looper, and idling runs it before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attributionStartsWithTheDevKeyAndSendsEvents() {
        freshAppsFlyer(false);
        assertEquals("pixelcoloringdevkey", af.devKey);
        AppsFlyerHelper.onEvent("level_up");
        AppsFlyerHelper.onEventRevenue(10f, "coins", "pack_1", "USD");
        shadowOf(Looper.getMainLooper()).idle();
        // Revenue goes out under the name in_app_purchase, as the second event.
        assertEquals(List.of("level_up", "in_app_purchase"), af.events);
        // revenue scaled by the proportion (0.7 when none is configured)
        assertEquals(7.0f, (Float) af.eventValues.get(1).get("af_revenue"), 0.001f);
    }

    @Test
    public void delayedStartHoldsEventsUntilTheSessionStarts() {
        freshAppsFlyer(true);
        AppsFlyerProvider provider = provider(AppsFlyerProvider.class);
        // Sent before the session starts, this time-level event is not replayed later. Only the
        // day event is held back.
        provider.onEventOnLineTimeNum(3);
        provider.onEventNextDayStart(app);
        assertTrue(af.events.isEmpty());

        AppsFlyerHelper.manualStartLogSession();
        assertTrue(af.sessionStarted);
        // After the manual start, the customer user id ends with "|pixelcoloring01".
        assertTrue(af.customerUserId.endsWith("|pixelcoloring01"));
        // the next-day event held back goes now, once a day
        assertEquals(List.of("day_1_start"), af.events);
        provider.onEventNextDayStart(app);
        provider.onEventOnLineTimeNum(3);
        // The same-day second call adds nothing. A time level now sends two entries,
        // af_level_achieved and then time_level_3.
        assertEquals(List.of("day_1_start", "af_level_achieved", "time_level_3"), af.events);
    }

    @Test
    public void domesticDelayedStartEndsByItselfAfterFourMinutes() throws Exception {
        Properties local = new Properties();
        local.load(app.getAssets().open("AdsConfig.properties"));
        // AppLocation "0" replaces the bundled value, so the delayed start runs the domestic path.
        local.setProperty("AppLocation", "0");
        TestSupport.setStatic(AdsConfig.class, "constants", local);
        try {
            freshAppsFlyer(true);
            provider(AppsFlyerProvider.class).onEventNextDayStart(app);
            // Four minutes of main-looper time run the delayed start with no manual call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            assertTrue(af.sessionStarted);
            assertEquals(List.of("day_1_start"), af.events);
            provider(AppsFlyerProvider.class).onEventOnLineTimeNum(3);
            assertEquals(List.of("day_1_start", "af_level_achieved", "time_level_3"), af.events);
        } finally {
            // Put back to null so that the override does not reach later tests.
            TestSupport.setStatic(AdsConfig.class, "constants", null);
        }
    }

    @Test
    public void nextDayEventsAreForDaysOneToSeven() {
        freshAppsFlyer(false);
        // The first play time is stored in seconds. Seven days ago is past the one-to-seven
        // window, so nothing is sent.
        SharedPreferencesUtil.getInstance().setInt("user_firstPlayTime", (int) (System.currentTimeMillis() / 1000 - 7 * 86400));
        provider(AppsFlyerProvider.class).onEventNextDayStart(app);
        assertTrue(af.events.isEmpty());
        // Six days ago maps to day 7, giving day_7_start.
        SharedPreferencesUtil.getInstance().setInt("user_firstPlayTime", (int) (System.currentTimeMillis() / 1000 - 6 * 86400));
        provider(AppsFlyerProvider.class).onEventNextDayStart(app);
        assertEquals(List.of("day_7_start"), af.events);
    }

    @Test
    public void analyticsSendsTheGamesEventsWithTheChannel() {
        FirebaseProvider firebase = provider(FirebaseProvider.class);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // The channel user property is already set by the app's start.
        assertEquals("google-us", analytics.userProperties.get("channel"));
        HashMap<String, Object> values = new HashMap<>();
        values.put("_level", 3);
        values.put("mode", "zen");
        // The "_level" key arrives as "level", without its leading underscore, while other keys
        // pass unchanged.
        firebase.onEventMap("level_done", values);
        assertEquals("level_done", analytics.events.get(analytics.events.size() - 1));
        Bundle sent = analytics.eventParams.get(analytics.eventParams.size() - 1);
        assertEquals(3, sent.getInt("level"));
        assertEquals("zen", sent.getString("mode"));
    }

    @Test
    public void remoteConfigFetchesRetriesAndGivesValues() {
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        remote.published.put("theme", "#autumn");
        // The first fetch fails, so right after init the value is still empty.
        remote.fetchFailures = 1;
        FirebaseProviderImp firebase = new FirebaseProviderImp();
        firebase.fireConfigInit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", firebase.getFireConfigValue("theme"));
        // The retry within five seconds fetches again. The value comes back as "autumn", without
        // the leading '#'.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("autumn", firebase.getFireConfigValue("theme"));
        // An unknown key gives "" rather than null.
        assertEquals("", firebase.getFireConfigValue("missing"));
    }

    /**
     * The extras the messaging service copies into the global intent JSON. The message id decides
     * duplicates.
     */
    private static Intent push(String id, String type) {
        return new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("google.message_id", id)
                .putExtra("CM_TYPE", type).putExtra("CM_ACTION", "open").putExtra("CM_DATAFEILD", "level=9");
    }

    @Test
    public void pushMessagesReachTheGameOnceEach() throws Exception {
        Robolectric.buildService(FcmMessagingService.class, push("m1", "gift")).create().startCommand(0, 1);
        JSONObject payload = new JSONObject(GlobalParams.getInstance().getGlobeIntent());
        assertEquals("gift", payload.getString("CM_TYPE"));
        assertEquals("level=9", payload.getString("CM_DATAFEILD"));
        // One message gives exactly one cm_message event.
        assertEquals(1, events().stream().filter("cm_message"::equals).count());

        GlobalParams.getInstance().setGlobeIntent("");
        // The same message id m1 is dropped, so the cleared global intent stays empty.
        Robolectric.buildService(FcmMessagingService.class, push("m1", "gift")).create().startCommand(0, 1);
        assertEquals("", GlobalParams.getInstance().getGlobeIntent());

        // a message that opened the app comes in the launch intent's extras
        Robolectric.buildActivity(WelcomeAct.class, push("m2", "news")).setup();
        assertEquals("news", new JSONObject(GlobalParams.getInstance().getGlobeIntent()).getString("CM_TYPE"));
    }

    @Test
    public void uninstallTokenComesFromThePushToken() {
        freshAppsFlyer(false);
        Robolectric.buildService(FcmMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1")).create().startCommand(0, 1);
        // A new push token is passed on as the AppsFlyer uninstall token.
        assertEquals("tok-1", af.uninstallToken);
    }

    @Test
    public void openedNotificationGoesToTheGame() throws Exception {
        assertEquals("pixelcoloring-onesignal", OneSignal.appId);
        // notificationOpened returns true. The payload becomes the global intent and a cm_message
        // event is sent.
        assertTrue(OneSignal.notificationOpened(new JSONObject("{\"CM_TYPE\":\"event\",\"day\":3}")));
        assertEquals("event", new JSONObject(GlobalParams.getInstance().getGlobeIntent()).getString("CM_TYPE"));
        assertTrue(events().contains("cm_message"));
    }

    @Test
    public void crashesAreReportedWithTheGameExtras() {
        BuglyProvider bugly = provider(BuglyProvider.class);
        assertEquals("pixelcoloringbugly", CrashReport.appId);
        // The extra is stored with a prefix before ":paint", so only the suffix is asserted. The
        // country "US" is added too.
        bugly.setExceptionExtrasFromGameStatic("scene", "paint");
        CrashReport.crashed(new IllegalStateException("brush lost"));
        CrashReport.Report report = CrashReport.reports.get(CrashReport.reports.size() - 1);
        assertTrue(report.extras.get("scene").endsWith(":paint"));
        assertEquals("US", report.extras.get("country"));
        // The crash marks the provider as having had an exception and sends app_exception.
        assertTrue(bugly.isHappenException());
        assertTrue(events().contains("app_exception"));

        // each extra goes with one crash only
        CrashReport.crashed(new IllegalStateException("again"));
        assertNull(CrashReport.reports.get(CrashReport.reports.size() - 1).extras.get("scene"));
        bugly.postCatchedException(new RuntimeException("caught"));
        // A caught exception is reported with crash false.
        assertFalse(CrashReport.reports.get(CrashReport.reports.size() - 1).crash);
    }

    @Test
    public void installReferrerIsReadOncePerInstall() throws Exception {
        // The numbers fill the referrer's time fields, so 101 and 202 show up as click and
        // install-begin server times.
        InstallReferrerClient.storeRecord = new ReferrerDetails(
                "utm_source=google-play&utm_medium=organic&utm_source_package=com.android.vending&gclid=abc",
                100, 200, 101, 202, "0.9.0", true);
        InstallReferrerProvider referrer = provider(InstallReferrerProvider.class);
        referrer.initInstallReferrer();
        TestSupport.waitMain(() -> events().contains("google_install_referrer"));
        String sent = ShadowLog.getLogsForTag("COM-AppEventManager").stream()
                .filter(l -> l.msg.startsWith("event google_install_referrer")).findFirst().get().msg;
        assertTrue(sent.contains("google_install_version=0.9.0"));
        assertTrue(sent.contains("google_referrer_click_server_time=101"));
        assertTrue(sent.contains("google_install_begin_server_time=202"));
        assertTrue(sent.contains("google_instant_experience_launched=true"));
        // The ads utm source joins utm_source and utm_source_package with '|'.
        assertEquals("google-play|com.android.vending", referrer.getAdsUtmSource());
        assertEquals("google-play", statistics.Analytics.getUserDefinedProperties().get("google_utm_source"));

        ShadowLog.clear();
        // A second read after the first success sends no event. The test waits for the provider's
        // log line instead.
        referrer.initInstallReferrer();
        TestSupport.waitMain(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("已获取安装来源！")));
        assertFalse(events().contains("google_install_referrer"));
        // Cleared so that later tests see no store record.
        InstallReferrerClient.storeRecord = null;
    }

    @Test
    public void advertisingIdIsReadOffTheMainThreadAndGatedByPrivacy() throws Exception {
        GaidProvider gaid = provider(GaidProvider.class);
        // initGaid runs on its own thread and is joined, so the id is ready when read.
        Thread reader = new Thread(gaid::initGaid);
        reader.start();
        reader.join();
        String id = gaid.getGAID();
        // 36 characters is the hyphenated UUID form, which is also uploaded as the gaid user
        // property.
        assertEquals(36, id.length());
        assertEquals(id, statistics.Analytics.getUserDefinedProperties().get("gaid"));

        // a new id (reset on the device) is uploaded again
        AdvertisingIdClient.resetAdvertisingId();
        reader = new Thread(gaid::initGaid);
        reader.start();
        reader.join();
        assertFalse(id.equals(gaid.getGAID()));

        // With the privacy agreement false, the GAID reads null and the OS country code reads
        // empty.
        SharedPreferencesUtil.getInstance().setBoolean("HAS_AGREE_CUSTOMIZE_UMP", false);
        assertNull(gaid.getGAID());
        assertEquals("", provider(DeviceInfoProvider.class).getOsCountryCode());
    }

    @Test
    public void deviceInfoReadsTheTelephonyValues() {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimCountryIso("DE");
        telephony.setIsNetworkRoaming(true);
        DeviceInfoProvider info = provider(DeviceInfoProvider.class);
        // The SIM country "DE" is returned lower-cased.
        assertEquals("de", info.getOsCountryCode());
        assertTrue(info.isNetworkRoaming());
    }

    @Test
    public void logIsRecordedToAFileFromTheStart() throws Exception {
        // the launch project, for this test's app object (the task runner keeps the first one)
        TestSupport.setStatic(com.common.tasker.TaskerManager.class, "instance", null);
        // The launch sets up recording into log_record.txt under the files dir.
        com.common.common.utils.ProjectLauncher.executeLaunch(app);
        com.common.common.utils.Logger2.LogD("TEST", "recorded line");
        String text = new String(Files.readAllBytes(new File(app.getFilesDir(), "log_record.txt").toPath()));
        // Lines are written as level letter, slash, tag, colon and message.
        assertTrue(text.contains("D/TEST: recorded line"));
        // Clears the recorder so that later tests do not write into this file.
        com.common.common.utils.Logger2.setRecord(null);
    }
}
