/*
 * Robolectric tests of the online config flow against a ConfigServer started once for the class.
 * Every test's app fetches config at start; freshConfig waits for that fetch and clears the log,
 * so load states read from COM-UserGameHelper and the server's requests belong to the test.
 * Nulling OnlineConfigManager2's static instance makes the next call build a manager from stored
 * data, as after a restart, and forgetConfig does this after every test. The tests cover cache
 * hits, refreshes, retries, server time, AB value reports and merged OSS files.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.common.AppEventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import config.online.ConfigSuccessListener;
import config.online.OnlineConfig;
import standin.ConfigServer;
import statistics.EventFilterManager;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {
    private static ConfigServer server;
    private final List<String> successes = new ArrayList<>();
    private final ConfigSuccessListener listener = () -> successes.add("ok");

    @BeforeClass
    public static void startServer() {
        server = ConfigServer.start();
        TestSupport.setStatic(OnlineConfigManager2.class, "instance", null);
    }

    @After
    public void forgetConfig() {
        TestSupport.setStatic(OnlineConfigManager2.class, "instance", null);
    }

    /** Also after each test: the next test's app fetches at its start, before its @Before runs. */
    @Before
    @After
    public void freshServer() {
        // failures is used up one per failed request, as the retry test shows by ending at 0.
        server.failures = 0;
        server.abValues.clear();
        server.ossFiles.clear();
        server.params.put("ForceUpgrade", "0");
    }

    @Before
    public void freshConfig() {
        // the app's own fetch at start comes first
        TestSupport.waitMain(() -> OnlineConfig.getHasFetchedNewConfigAtLaunch());
        ShadowLog.clear();
    }

    private static List<Integer> gameStates() {
        List<Integer> states = new ArrayList<>();
        // Each line's digits are joined into one number, so a message like "state 2" gives 2,
        // while a line holding two numbers would merge them.
        ShadowLog.getLogsForTag("COM-UserGameHelper").forEach(l -> states.add(Integer.parseInt(l.msg.replaceAll("\\D", ""))));
        return states;
    }

    /** Fetches and waits for the load state the game is told. */
    private int fetch() {
        // Telling the game first lets the fetch's result reach the log instead of being held back.
        OnlineConfig.onGameFirstSceneLoad();
        int before = gameStates().size();
        OnlineConfig.updateOnlineConfig();
        // Counting before the fetch makes the wait ignore states logged earlier; the latest state
        // is returned.
        TestSupport.waitMain(() -> gameStates().size() > before);
        return gameStates().get(gameStates().size() - 1);
    }

    @Test
    public void fetchedAtStartAndReadByKey() {
        OnlineConfig.onGameFirstSceneLoad();
        OnlineConfig.addConfigSuccessListener(listener);
        // A plain fetch reports 1; these tests also see 2 for changed params or OSS files, and 0
        // once retries run out.
        assertEquals(1, fetch());
        assertEquals("0", OnlineConfig.getConfigParams("ForceUpgrade"));
        assertEquals("0", AppEventManager.getOnlineConfigParams("GDPRCustom"));
        assertTrue(OnlineConfig.getHasFetchedNewConfigAtLaunch());
        // The listener fires once, for this fetch only, not for the launch fetch that came before
        // it was added.
        assertEquals(1, successes.size());
        assertEquals("US", server.requests.get(server.requests.size() - 1).get("_region").getAsString());

        // after a restart with no network, the stored values stay
        server.failures = 100;
        TestSupport.setStatic(OnlineConfigManager2.class, "instance", null);
        assertEquals("0", OnlineConfig.getConfigParams("ForceUpgrade"));
        assertTrue(OnlineConfig.getAllOnlineParams().containsKey("age_control"));
    }

    @Test
    public void gameIsToldOnlyOnceItsFirstSceneLoaded() {
        OnlineConfig.addConfigSuccessListener(listener);
        OnlineConfig.removeConfigSuccessListener(listener);
        OnlineConfig.updateOnlineConfig();
        TestSupport.waitMain(() -> OnlineConfig.getHasFetchedNewConfigAtLaunch());
        // The fetch is done but nothing is logged yet: the state waits for onGameFirstSceneLoad,
        // which then logs it at once, with no looper wait.
        assertTrue(gameStates().isEmpty());
        OnlineConfig.onGameFirstSceneLoad();
        assertEquals(List.of(1), gameStates());
        assertTrue(successes.isEmpty());
    }

    @Test
    public void sameParamsAreACacheHitAndNewParamsARefresh() {
        OnlineConfig.onGameFirstSceneLoad();
        assertEquals(1, fetch());
        String hash = OnlineConfig.getOnlineParamHashCode();
        assertEquals(1, fetch());
        // The second request sends the first result's hash as cache_code, and unchanged params
        // still give state 1.
        assertEquals(hash, server.requests.get(server.requests.size() - 1).get("cache_code").getAsString());

        server.params.put("ForceUpgrade", "1");
        int before = gameStates().size();
        assertTrue(OnlineConfig.restartNewOnlineConfigImmediately());
        TestSupport.waitMain(() -> gameStates().size() > before);
        // Changed params are logged as state 2, and the new value is readable right away.
        assertEquals(2, (int) gameStates().get(before));
        assertEquals("1", OnlineConfig.getConfigParams("ForceUpgrade"));
    }

    @Test
    public void failuresAreRetriedThenGivenUp() {
        OnlineConfig.onGameFirstSceneLoad();
        server.failures = 1;
        // One failure is absorbed by a retry, so the fetch still ends in state 1.
        assertEquals(1, fetch());

        server.failures = RetryTask.MAX_RETRIES + 1;
        assertEquals(0, fetch());
        // The first try plus MAX_RETRIES retries use up exactly MAX_RETRIES + 1 failures, and the
        // game is told 0.
        assertEquals(0, server.failures);
    }

    @Test
    public void serverTimeMovesOnWithTheClockUntilAReboot() {
        OnlineConfig.onGameFirstSceneLoad();
        long before = System.currentTimeMillis();
        fetch();
        long serverTime = OnlineConfig.getServerTime();
        // The server time is at least the local time taken before the fetch, and the time zone
        // comes from the server.
        assertTrue(serverTime >= before);
        assertEquals("Asia/Shanghai", OnlineConfig.getExactServerTimeZone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Five idle minutes move the dynamic time forward by exactly 300000 ms, so it follows the
        // looper clock from the fetched value.
        assertEquals(serverTime + 300000, OnlineConfig.getDynamicServerTime());

        // after a restart the time is unknown until the server answers again
        TestSupport.setStatic(OnlineConfigManager2.class, "instance", null);
        // A fresh manager has no server time and reports 0 until a fetch returns one.
        assertEquals(0, OnlineConfig.getDynamicServerTime());
        fetch();
        assertTrue(OnlineConfig.getDynamicServerTime() >= serverTime);
    }

    @Test
    public void abValueIsReportedWhenItsEventComesAndRetriedOnFailure() {
        server.abValues.put("level_done", "exp-42");
        server.abValues.put("shop_open", "exp-7");
        OnlineConfig.onGameFirstSceneLoad();
        fetch();
        AppEventManager.onNewEvent("level_done", new java.util.HashMap<>());
        // Firing the event through AppEventManager reports its AB value, exp-42.
        TestSupport.waitMain(() -> server.reported.contains("exp-42"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the server no longer knows this value: reported, then tried three more times
        server.abValues.remove("shop_open");
        int before = server.reported.size();
        OnlineConfigManager2.instance().notifyEventMatch("shop_open");
        // Each round waits for the log of a 10 s retry for shop_open, then advances the clock 10 s
        // so that retry runs.
        for (int i = 1; i <= 3; i++) {
            int retries = i;
            TestSupport.waitMain(() -> ShadowLog.getLogsForTag("COM-NewOnlineParams").stream()
                    .filter(l -> l.msg.contains("shop_open 10s")).count() >= retries);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        TestSupport.waitMain(() -> server.reported.size() == before + 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The first report plus three retries make four, and thirty more idle seconds bring no
        // further retry.
        assertEquals(before + 4, server.reported.size());

        // both values are done with: their events report nothing more
        OnlineConfig.notifyEventAll();
        OnlineConfigManager2.instance().notifyEventMatch("level_done");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before + 4, server.reported.size());
    }

    @Test
    public void aValueStillBeingReportedIsReportedAfterARestart() {
        server.abValues.put("level_done", "exp-42");
        server.abValues.put("shop_open", "exp-7");
        OnlineConfig.onGameFirstSceneLoad();
        fetch();
        // shop_open's report fails and waits for its retry while level_done's goes through
        server.abValues.remove("shop_open");
        OnlineConfigManager2.instance().notifyEventMatch("shop_open");
        OnlineConfigManager2.instance().notifyEventMatch("level_done");
        // This log line shows level_done's report went through while shop_open is still pending.
        TestSupport.waitMain(() -> ShadowLog.getLogsForTag("COM-NewOnlineParams").stream().anyMatch(l -> l.msg.contains("】level_done ")));

        // after a restart the stored value is reported when its event comes
        server.abValues.put("shop_open", "exp-7");
        TestSupport.setStatic(OnlineConfigManager2.class, "instance", null);
        // Any config read rebuilds the manager from storage before the event is matched.
        OnlineConfig.getConfigParams("ForceUpgrade");
        int before = server.reported.size();
        OnlineConfigManager2.instance().notifyEventMatch("shop_open");
        TestSupport.waitMain(() -> server.reported.size() > before);
        assertEquals("exp-7", server.reported.get(before));
    }

    @Test
    public void ossFilesAreDownloadedDecryptedAndMerged() {
        server.ossFiles.put("nds_event_filter", "[\"ad_show\"]");
        server.ossFiles.put("level_pack", "plain-levels");
        // nds_event_filter is served encrypted and level_pack in plain text; both must come back
        // readable.
        server.ossEncrypted.add("nds_event_filter");
        assertEquals(2, fetch());
        assertEquals("[\"ad_show\"]", OnlineConfig.getConfigParams("nds_event_filter"));
        assertEquals("plain-levels", OnlineConfig.getConfigParams("level_pack"));
        // The merged filter text, a JSON array inside a string, reached EventFilterManager, which
        // now filters exactly ad_show.
        assertTrue(EventFilterManager.getInstance().isFiltered("ad_show"));
        assertFalse(EventFilterManager.getInstance().isFiltered("level_done"));
    }
}
