/*
 * Checks FullScreenViewUtil's touch-blocking layer. addFullScreenView puts a view over the
 * activity's content that swallows touches for five seconds and then calls the close callback on
 * the next touch. removeFullScreenView detaches the layer once the main looper runs.
 */
package com.jh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import happy.pixel.coloring.art.color.games.GameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullScreenViewUtilTest {
    @Test
    public void layerSwallowsTouchesForFiveSecondsThenTouchesClose() {
        Activity act = Robolectric.buildActivity(GameAct.class).setup().get();
        int[] closes = {0};
        FullScreenViewUtil util = new FullScreenViewUtil(act);
        util.addFullScreenView(() -> closes[0]++);
        ViewGroup content = act.findViewById(android.R.id.content);
        // The layer is the last child added to the content frame.
        View layer = content.getChildAt(content.getChildCount() - 1);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);

        assertTrue(layer.dispatchTouchEvent(touch));
        assertEquals(0, closes[0]);
        // Moving the main looper on by five seconds ends the blocking period, so the next touch
        // closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        layer.dispatchTouchEvent(touch);
        assertEquals(1, closes[0]);

        util.removeFullScreenView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, layer.getParent());
    }
}
