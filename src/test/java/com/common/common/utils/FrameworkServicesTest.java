/*
 * Exercises the app's startup services under Robolectric. These include channel resolution from
 * the manifest's channel meta-data, launch counting, and the launch payload carried by the welcome
 * screen's intent. They also include the location lookup, the store links and the debug-only
 * device report. Most services are singletons, so the helpers clear the static instance through
 * TestSupport.setStatic and initialise it again before checking. Several checks build on state the
 * application's own start left behind, such as the first counted launch.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.common.common.AppContext;
import com.common.common.act.WelcomeAct;

import happy.pixel.coloring.art.color.games.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import standin.LocationServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FrameworkServicesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A fresh ChannelUtil over the given manifest channel. */
    private ChannelUtil channelWith(String metaChannel) {
        // Writes the channel into the package's meta-data, then drops the cached ChannelUtil so
        // that init reads it afresh. Without the reset, the instance built at app start would keep
        // reporting the earlier channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", metaChannel);
        TestSupport.setStatic(ChannelUtil.class, "sharedInstance", null);
        ChannelUtil.instance().init(app);
        return ChannelUtil.instance();
    }

    @Test
    public void channelIsResolvedAtStartWithTheRegion() {
        ChannelUtil channel = channelWith("google");
        // The region suffix comes from the default locale's country, US here, which the other
        // tests restore in their finally blocks.
        assertEquals("google-us", channel.getAppChannel());
        assertEquals("google-us", channel.getUmengChannel());
        assertEquals("google", channel.getCachedCHNL_FLAG());
        assertFalse(channel.isSpliteChannelMode());
        assertFalse(channel.isNotFreeMarket());
    }

    @Test
    public void splitChannelsFollowTheirRates() {
        // A value with "|" lists channels with their rates. Since alpha has rate 0 and beta rate
        // 1, beta becomes the app channel with id 1, while the channel flag keeps the first entry,
        // alpha.
        ChannelUtil channel = channelWith("alpha:0|beta:1");
        assertTrue(channel.isSpliteChannelMode());
        assertEquals("beta", channel.getAppChannel());
        assertEquals(1, channel.getAppChannelId());
        assertEquals("alpha", channel.getChannelFlag());
    }

    @Test
    public void regionComesFromTheCountry() {
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            assertEquals("br", channelWith("google").getChannelLocal());
            // The resolved region is kept under "APPLocal", so it is cleared before the locale
            // changes. Otherwise "br" would be read back instead of being resolved again.
            SharedPreferencesUtil.getInstance().setString("APPLocal", "");
            Locale.setDefault(Locale.JAPAN);
            // Japan resolves to an empty region, so only some countries map to a region.
            assertEquals("", channelWith("google").getChannelLocal());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void paidMarketsAreTold() {
        assertTrue(channelWith("amazon").isNotFreeMarket());
        assertTrue(channelWith("huawei").isHuaWeiMarket());
    }

    @Test
    public void launchesAreCountedAtStartPerVersionAndDay() {
        TestSupport.setStatic(AppLauncherDay.class, "instance", null);
        // A fresh instance reads the count stored by the app's start, so one more addeUserLauncher
        // gives 2. A second launch on the same day is not the day's first.
        AppLauncherDay days = AppLauncherDay.getInstance();
        days.addeUserLauncher(app);
        // the app's start counted one launch already
        assertEquals(2, days.getUserLauncherCount());
        assertFalse(days.isFirstLuncherEveryDay());
    }

    @Test
    public void launchDaysCountCalendarDaysSinceTheFirst() {
        // The first play time is stored in seconds. Going back three days gives 4 launch days
        // because the first day is counted too: day 0 through day 3.
        long threeDaysAgo = System.currentTimeMillis() / 1000 - 3 * 86400;
        SharedPreferencesUtil.getInstance().setInt("user_firstPlayTime", (int) threeDaysAgo);
        assertEquals(4, AppLauncherDay.getInstance().getLauncherDays(app));
        assertEquals((int) threeDaysAgo, AppLauncherDay.getFirstPlayTime(app));
    }

    @Test
    public void launchPayloadIsTakenFromTheIntent() {
        // a link opens the welcome screen, which hands its message on
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("comopen://open?msg=level7&from=push"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo opens = app.getPackageManager().resolveActivity(deepLink, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(WelcomeAct.class.getName(), opens.activityInfo.name);
        // Setting up WelcomeAct with the link stores only the msg query value, "level7", as the
        // global intent; the from parameter is left out.
        Robolectric.buildActivity(WelcomeAct.class, deepLink).setup();
        assertEquals("level7", GlobalParams.getInstance().getGlobeIntent());

        // Without a link, the "OpenAppInfo" extra is taken whole as the payload, here a JSON text.
        Robolectric.buildActivity(WelcomeAct.class, new Intent().putExtra("OpenAppInfo", "{\"gift\":1}")).setup();
        assertEquals("{\"gift\":1}", GlobalParams.getInstance().getGlobeIntent());

        // kept over a stop and a restore
        AppContext.curApp().saveAppInfo();
        // Clearing the value between save and restore proves that restoreAppInfo brings it back
        // from the saved copy, not from memory.
        GlobalParams.getInstance().setGlobeIntent("");
        AppContext.curApp().restoreAppInfo();
        assertEquals("{\"gift\":1}", GlobalParams.getInstance().getGlobeIntent());
    }

    @Test
    public void locationComesFromTheLocationService() {
        // The request goes to the local LocationServer, which answers with a loopback address and
        // country US. waitMain runs until either callback has set the answer.
        LocationServer.start();
        AtomicReference<String> answer = new AtomicReference<>();
        LocationUtils.requestLocation(new LocationUtils.LocationCallback() {
            @Override
            public void onSuccess(String json) {
                answer.set(json);
            }

            @Override
            public void onFail(String errInfo) {
                answer.set("fail " + errInfo);
            }
        });
        TestSupport.waitMain(() -> answer.get() != null);
        assertEquals("{\"ip\":\"127.0.0.1\",\"country\":\"US\"}", answer.get());
        assertFalse(LocationUtils.isLocalConfigInChina());
        assertTrue(LocationUtils.isLocalConfigInEEA());
    }

    @Test
    public void marketOpensTheStoreOrTellsThereIsNone() {
        Activity game = Robolectric.buildActivity(GameAct.class).setup().get();
        // showComment starts a view intent for this app's own package with a fixed store package
        // and returns true.
        assertTrue(MarketUtils.showComment(game));
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // checkActivities(true) makes intents that no activity resolves fail. gotoMaket therefore
        // finds no store and returns false. Once the main looper idles, it shows the no-market
        // hint in a dialog.
        shadowOf(app).checkActivities(true);
        assertFalse(MarketUtils.gotoMaket(game, "some.game", "", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(com.common.common.R.string.no_market_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void commentResultIsKeptFromTheGameScreen() {
        ActivityController<GameAct> game = Robolectric.buildActivity(GameAct.class).setup();
        // A result for an unrelated request, code 120, must leave "COMMENT" unset. Only the
        // request made by showCommentForResult records it.
        game.get().startActivityForResult(new Intent(Intent.ACTION_VIEW), 120);
        shadowOf(game.get()).receiveResult(new Intent(Intent.ACTION_VIEW), Activity.RESULT_OK, null);
        assertEquals("", SharedPreferencesUtil.getInstance().getString("COMMENT", ""));
        MarketUtils.showCommentForResult(game.get());
        shadowOf(game.get()).receiveResult(shadowOf(game.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertFalse(SharedPreferencesUtil.getInstance().getString("COMMENT", "").isEmpty());
    }

    @Test
    public void testDeviceReportRunsOnlyInDebugBuilds() {
        ShadowLog.clear();
        // In a non-debuggable build, uploadDevice logs no "test device" line. Setting
        // FLAG_DEBUGGABLE on the application info turns the report on.
        TestDeviceReporter.uploadDevice();
        assertTrue(ShadowLog.getLogsForTag("TestDevice").stream().noneMatch(l -> l.msg.equals("test device")));

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        TestDeviceReporter.uploadDevice();
        assertTrue(ShadowLog.getLogsForTag("TestDevice").stream().anyMatch(l -> l.msg.equals("test device")));
        // its server's address is hidden: the report fails and is tried on a later start
        TestSupport.waitMain(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("request fail")));
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("", false));
    }
}
