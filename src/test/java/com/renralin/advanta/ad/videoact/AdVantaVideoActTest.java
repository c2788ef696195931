/*
 * Drives the full-screen video ad screen AdVantaVideoAct with intents built by ad. It checks the
 * VideoSubscribeEvent values the screen posts on the default EventBus, which the Ad subscriber
 * collects. setUp puts an empty video file and a small PNG in the ad cache directory, matching the
 * path, card and icon extras. open builds the screen and then calls the VideoView's prepared
 * listener directly, so the countdown and end card follow from that call. find and text search the
 * view tree, so tests reach buttons and labels without ids.
 */
package com.renralin.advanta.ad.videoact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.renralin.advanta.utils.AdvantaUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdVantaVideoActTest {
    /** The ad that listens on the event bus. */
    public static class Ad {
        final List<VideoSubscribeEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(VideoSubscribeEvent event) {
            events.add(event);
        }
    }

    private final Ad ad = new Ad();
    /**
     * Every opened screen is kept so that tearDown can finish each one.
     */
    private final List<AdVantaVideoAct> opened = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(ad);
        File dir = AdvantaUtil.getCacheDir();
        dir.mkdirs();
        new File(dir, "ad.mp4").createNewFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "card.png"))) {
            // One 20 by 10 PNG serves both the card and the icon names in the intent.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(ad);
        // a finishing screen's countdown stops
        opened.forEach(AdVantaVideoAct::finish);
    }

    private static Intent ad(String adzCode) {
        // videoDura sets the countdown's length; with 4 the label passes "3". adzCode chooses the
        // ad kind the screen behaves as.
        return new Intent().putExtra("videoPath", new File(AdvantaUtil.getCacheDir(), "ad.mp4").getPath())
                .putExtra("videoDura", 2).putExtra("keep", 1).putExtra("title", "Color Land")
                .putExtra("cardName", "card.png").putExtra("iconName", "card.png").putExtra("adzCode", adzCode);
    }

    /**
     * Searches depth-first, parent before children, and returns the first view that matches, or
     * null.
     */
    private static View find(View root, Predicate<View> what) {
        if (what.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View text(AdVantaVideoAct act, String text) {
        return find(act.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static void tap(View view) {
        // Sends a down and an up at the same point straight to the touch listener, a pair the
        // screen reports as a click.
        shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Opens the screen and lets the video start. */
    private AdVantaVideoAct play(Intent intent) {
        return open(intent).get();
    }

    private ActivityController<AdVantaVideoAct> open(Intent intent) {
        ActivityController<AdVantaVideoAct> screen = Robolectric.buildActivity(AdVantaVideoAct.class, intent).setup();
        opened.add(screen.get());
        VideoView video = (VideoView) find(screen.get().getWindow().getDecorView(), v -> v instanceof VideoView);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        return screen;
    }

    @Test
    public void videoPlaysToTheEndCardAndCompletes() {
        AdVantaVideoAct act = play(ad("VIDEO_REWARD"));
        assertTrue(text(act, "Install") != null);
        assertTrue(text(act, "Color Land") != null);
        // waitMain stops at whichever comes first: the countdown showing 0, the screen finishing,
        // or the completion event. Exactly one completion event and the "Free" end card must
        // follow.
        TestSupport.waitMain(() -> text(act, "0") != null || act.isFinishing() || ad.events.contains(VideoSubscribeEvent.ON_AD_COMPLETED));
        assertEquals(List.of(VideoSubscribeEvent.ON_AD_COMPLETED), ad.events);
        assertTrue(text(act, "Free") != null);
    }

    @Test
    public void skippingARewardVideoWarnsOfTheLostReward() {
        AdVantaVideoAct act = play(ad("VIDEO_REWARD").putExtra("videoDura", 4).putExtra("keep", 1));
        // Waits until the close drawable appears or the countdown reaches 3. The skip control is
        // then the Button with no text.
        TestSupport.waitMain(() -> find(act.getWindow().getDecorView(), v -> v.getBackground() != null
                && v.getBackground().equals(AdvantaUtil.getDrawableRes(act, "ic_video_close"))) != null || text(act, "3") != null);
        View skip = find(act.getWindow().getDecorView(), v -> v instanceof android.widget.Button && ((TextView) v).getText().length() == 0);
        skip.performClick();
        assertTrue(text(act, "If you close it now, you lose the reward.") != null);
        text(act, "Close").performClick();
        // Closing through the warning posts only ON_AD_CLOSE, with no completion, and finishes the
        // screen.
        assertEquals(List.of(VideoSubscribeEvent.ON_AD_CLOSE), ad.events);
        assertTrue(act.isFinishing());
    }

    @Test
    public void theRewardDialogKeepsTheVideoPausedAcrossTheBackground() {
        ActivityController<AdVantaVideoAct> screen = open(ad("VIDEO_REWARD").putExtra("videoDura", 10));
        AdVantaVideoAct act = screen.get();
        VideoView video = (VideoView) find(act.getWindow().getDecorView(), v -> v instanceof VideoView);
        video.seekTo(1500);
        // Without the warning dialog, a pause and resume lets playback continue.
        screen.pause().resume();
        assertTrue(video.isPlaying());

        TestSupport.waitMain(() -> find(act.getWindow().getDecorView(), v -> v instanceof android.widget.Button) != null);
        // Once a Button shows, the position is moved to 4000 ms and the Button opens the warning.
        // With the dialog up, a pause and resume leaves the video stopped at the same position.
        video.seekTo(4000);
        find(act.getWindow().getDecorView(), v -> v instanceof android.widget.Button).performClick();
        screen.pause().resume();
        assertFalse(video.isPlaying());
        assertEquals(4000, video.getCurrentPosition());
        assertTrue(text(act, "If you close it now, you lose the reward.") != null);
    }

    @Test
    public void skippingASplashGoesToTheCardWithoutCompletion() {
        // SPLASH2 is not a reward ad, so skipping it goes to the end card and posts no event at
        // all.
        AdVantaVideoAct act = play(ad("SPLASH2").putExtra("videoDura", 4));
        TestSupport.waitMain(() -> find(act.getWindow().getDecorView(), v -> v instanceof android.widget.Button
                && ((TextView) v).getText().length() == 0) != null);
        find(act.getWindow().getDecorView(), v -> v instanceof android.widget.Button && ((TextView) v).getText().length() == 0).performClick();
        assertTrue(text(act, "Free") != null);
        assertTrue(ad.events.isEmpty());
    }

    @Test
    public void aTouchIsAClickUnlessOnlyButtonsCount() {
        AdVantaVideoAct act = play(ad("VIDEO_REWARD"));
        // With default extras the whole root reports a click. noFullscreenClick set to 1 removes
        // that listener, so only buttons such as Install report one.
        View root = act.findViewById(happy.pixel.coloring.art.color.games.R.id.act_main);
        tap(root);
        assertEquals(List.of(VideoSubscribeEvent.ON_AD_CLICK), ad.events);

        ad.events.clear();
        AdVantaVideoAct quiet = play(ad("VIDEO_REWARD").putExtra("noFullscreenClick", 1));
        View quietRoot = quiet.findViewById(happy.pixel.coloring.art.color.games.R.id.act_main);
        assertTrue(shadowOf(quietRoot).getOnTouchListener() == null);
        tap(text(quiet, "Install"));
        assertEquals(List.of(VideoSubscribeEvent.ON_AD_CLICK), ad.events);
    }

    @Test
    public void noExtrasIsAShowFailure() {
        // An intent with no extras cannot be shown. After the main looper runs, the screen posts
        // ON_AD_SHOW_FAILURE and finishes.
        AdVantaVideoAct act = Robolectric.buildActivity(AdVantaVideoAct.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(VideoSubscribeEvent.ON_AD_SHOW_FAILURE), ad.events);
        assertTrue(act.isFinishing());
    }
}
