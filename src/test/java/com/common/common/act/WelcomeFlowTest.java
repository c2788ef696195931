/*
 * Robolectric tests for the start flow. WelcomeAct is the launcher activity and hands over to
 * GameAct. Other tests cover the timeout, which counts only running time, the swallowed back key,
 * recreation mid-flow, the fixed font scale and the registry's start and game templates.
 * SlowWelcomeAct never finishes its init, so only the timeout can move it on. nextStarted reads
 * the class of the next started intent, or null when none was started.
 */
package com.common.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.TextView;

import com.common.common.AppContext;
import com.common.common.act.v2.ActivityRegistry;
import com.common.common.utils.GlobalParams;

import happy.pixel.coloring.art.color.games.GameAct;
import happy.pixel.coloring.art.color.games.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    /** A welcome screen whose init is not ready yet, as a game's slow init leaves it. */
    public static class SlowWelcomeAct extends WelcomeAct {
        /**
         * Empty, so the ready state is never set by init.
         */
        @Override
        public void initAppTask() {
        }
    }

    private static String nextStarted(WelcomeAct act) {
        Intent next = shadowOf(act).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startRunsWelcomeToGameScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeAct.class.getName(), launch.getComponent().getClassName());

        // opened from a notification: its payload reaches the game, though the flow ends first
        launch.putExtra("OpenAppInfo", "{\"level\":3}");
        WelcomeAct act = Robolectric.buildActivity(WelcomeAct.class, launch).setup().get();
        // With real init, the ready state is reached during setup, GameAct is started and the
        // welcome screen finishes.
        assertEquals(WelcomeAct.WELCOME_ACT_INIT_READY_STATE, act.getBIsInitReady());
        assertEquals(GameAct.class.getName(), nextStarted(act));
        assertEquals("{\"level\":3}", GlobalParams.getInstance().getGlobeIntent());
        assertTrue(act.isFinishing());
        // The welcome act stays registered as the start template even while finishing.
        assertSame(act, ActivityRegistry.getInstance().getStartTemplate().getAct());
    }

    @Test
    public void welcomeTimesOutAfterEightSecondsOfRunningTime() throws Exception {
        WelcomeAct act = Robolectric.buildActivity(SlowWelcomeAct.class).setup().get();
        WelcomeActHelper helper = act.getWelcomeActHelper();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(act));

        // 7800 of 8000 ms have been used, leaving about 200 ms of running time before the fail
        // state, after which GameAct still starts.
        helper.realCostTime = 7800;
        TestSupport.waitMain(() -> act.getBIsInitReady() == WelcomeAct.WELCOME_ACT_INIT_FAIL_STATE);
        assertEquals(GameAct.class.getName(), nextStarted(act));
    }

    @Test
    public void pausedTimeDoesNotCount() throws Exception {
        ActivityController<SlowWelcomeAct> controller = Robolectric.buildActivity(SlowWelcomeAct.class).setup();
        WelcomeActHelper helper = controller.get().getWelcomeActHelper();
        controller.pause();
        helper.realCostTime = 7800;
        // While paused, the 500 ms sleep would pass 8000 ms if it counted. The helper's time stays
        // at 7800 and nothing starts.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7800, helper.realCostTime);
        assertNull(nextStarted(controller.get()));
    }

    @Test
    public void backKeyIsSwallowed() {
        WelcomeAct act = Robolectric.buildActivity(SlowWelcomeAct.class).setup().get();
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Both the down and the up events are consumed, and the screen does not finish.
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(!act.isFinishing());
    }

    @Test
    public void recreationMidFlowKeepsTimerAndReadyState() {
        ActivityController<SlowWelcomeAct> controller = Robolectric.buildActivity(SlowWelcomeAct.class).setup();
        controller.get().getWelcomeActHelper().realCostTime = 3000;
        controller.get().setBIsInitReady(WelcomeAct.WELCOME_ACT_INIT_FAIL_STATE);

        // The recreated activity must get the same elapsed time and ready state. The helper's
        // listener now points at the new act, and the saved helper is cleared after the handoff.
        controller.recreate();
        WelcomeAct act = controller.get();
        assertEquals(3000, act.getWelcomeActHelper().realCostTime);
        assertEquals(WelcomeAct.WELCOME_ACT_INIT_FAIL_STATE, act.getBIsInitReady());
        assertSame(act, act.getWelcomeActHelper().completeListener);
        assertNull(WelcomeActHelperFactory.savedHelper);
    }

    @Test
    public void baseActSavesOnStopAndRestoresOnRecreation() {
        ActivityController<SlowWelcomeAct> controller = Robolectric.buildActivity(SlowWelcomeAct.class).setup();
        GlobalParams.getInstance().setGParamValue("level", 7);
        controller.pause().stop();
        // Stopping saved the params. This call resets them, so the value can only come back
        // through the restore on recreation.
        GlobalParams.getInstance().initGlobalParams();

        controller.recreate();
        // The int 7 comes back as the string "7".
        assertEquals("7", GlobalParams.getInstance().getGParamValue("level"));
    }

    @Test
    public void fontScaleStaysOne() {
        // At scale 1.5, 14 sp would become 21 px. Density 1 and a size of 14 show that the scale
        // is forced back to 1.
        RuntimeEnvironment.setFontScale(1.5f);
        WelcomeAct act = Robolectric.buildActivity(SlowWelcomeAct.class).setup().get();
        TextView text = new TextView(act);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        assertEquals(1f, act.getResources().getDisplayMetrics().density, 0f);
        assertEquals(14f, text.getTextSize(), 0f);
        // a second welcome screen in the same process
        TextView second = new TextView(Robolectric.buildActivity(SlowWelcomeAct.class).setup().get());
        second.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The second screen in the same process keeps the scale at 1 too.
        assertEquals(14f, second.getTextSize(), 0f);
    }

    @Test
    public void gameScreenRegistersAndTellsARestoredProcess() {
        GameAct game = Robolectric.buildActivity(GameAct.class).setup().get();
        assertSame(game, ActivityRegistry.getInstance().getGameTemplate().getAct());
        // no start screen ran in this app object: the process was restored
        assertTrue(AppContext.curApp().isRestored());

        Robolectric.buildActivity(WelcomeAct.class).setup();
        // Once a welcome screen has run, the app no longer reports itself as restored.
        assertTrue(!AppContext.curApp().isRestored());
    }
}
