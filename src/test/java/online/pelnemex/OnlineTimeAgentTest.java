/*
 * Checks that OnlineTimeAgent counts seconds only while GameAct is in the foreground, by driving
 * the activity lifecycle and moving Robolectric's main-looper clock with idleFor. Each report from
 * the callback is recorded as total/seconds, and the last one after each stop is compared. The
 * stored total is also read back from the liveTime preference.
 */
package online.pelnemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.common.utils.SharedPreferencesUtil;

import happy.pixel.coloring.art.color.games.GameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimeAgentTest {
    @Test
    public void foregroundTimeIsCountedAndPausedInTheBackground() {
        List<String> told = new ArrayList<>();
        // The callback is added before setup so no report from the first foreground stretch is
        // missed; told.get fails if no report came at all.
        OnlineTimeAgent.instance().addTimeCallbck((total, seconds) -> told.add(total + "/" + seconds));
        ActivityController<GameAct> game = Robolectric.buildActivity(GameAct.class).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        game.pause().stop();
        // 30 s in front, then a stop: the total and this stretch are both 30.
        assertEquals("30/30", told.get(told.size() - 1));
        assertEquals("30", SharedPreferencesUtil.getInstance().getString("liveTime", ""));

        // time in the background does not count
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        game.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        game.pause().stop();
        // The 100 s spent stopped add nothing: 30 + 12 gives a total of 42 for a stretch of 12.
        assertEquals("42/12", told.get(told.size() - 1));

        // nor when the game is closed from the background
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        game.get().finish();
        game.destroy();
        assertEquals("42", SharedPreferencesUtil.getInstance().getString("liveTime", ""));
    }
}
