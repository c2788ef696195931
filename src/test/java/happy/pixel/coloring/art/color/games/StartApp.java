/*
 * Boots the app under Robolectric from the manifest's launcher intent, follows the intent the
 * welcome activity starts, and then calls the announcement, given-gift, age, sign-in and video-ad
 * code directly, printing what each step leaves on screen. The servers in the standin package are
 * started once in standins. They are seeded with one announcement, one granted gift and the
 * given_gift parameter, so the app's requests get answers during run. Every step that starts
 * background work is followed by settle, because dialogs, toasts and next intents are read only
 * after their posted work has run.
 */
package happy.pixel.coloring.art.color.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.game.GameActHelper;
import com.common.route.age.AgeProvider;
import com.common.route.announcement.AnnouncementProvider;
import com.common.route.givengift.GivenGiftProvider;
import com.renralin.advanta.ad.videoact.AdVantaVideoAct;
import com.renralin.advanta.utils.AdvantaUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import config.online.OnlineConfig;
import router.ProviderManager;
import standin.AnnouncementServer;
import standin.ConfigServer;
import standin.LocationServer;
import standin.PayServer;

/**
 * Starts the app as a device would, with Robolectric as the host: the Application and the
 * launcher from the manifest, the welcome flow to its end, then the game screen. Then it makes,
 * in the game's place, the calls the game makes. Prints each screen and dialog and the app's log.
 * Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void say(String line) {
        System.out.println("[host] " + line);
    }

    /**
     * Prints the heading, then the visible view tree under root. A null root, a plain View or a
     * group with no children gets the one-line note instead, since instanceof is false for null.
     */
    static void describe(String what, View root) {
        say(what);
        if (!(root instanceof ViewGroup) || ((ViewGroup) root).getChildCount() == 0) {
            say("  shows no views of its own");
        } else {
            describeViews(root, "  ");
        }
    }

    /**
     * Describes the window's content frame, android.R.id.content, which holds what setContentView
     * put there. An activity that has already called finish is marked so its screen is not
     * mistaken for a live one.
     */
    static void describe(Activity act) {
        describe("screen " + act.getClass().getName() + (act.isFinishing() ? " (finishing)" : ""),
                act.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    static void describeViews(View v, String indent) {
        // A view that is not VISIBLE is skipped with all its children, even visible ones, so only
        // what could be seen on screen is printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as Button and EditText, also get their text quoted here.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        say(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describeViews(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit. An implicit
        // intent has a null component and throws here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible in turn, so the activity is
        // fully on screen before settle lets its posted work run.
        Activity act = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return act;
    }

    /** Lets the app's background work and its answers come in. */
    static void settle() throws InterruptedException {
        // Ten rounds of draining the main looper with 150 ms pauses give worker threads about 1.5
        // s to post results back. The final idle runs whatever was posted during the last pause.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @BeforeClass
    public static void standins() {
        LocationServer.start();
        ConfigServer.start();
        // As in TestSupport.online, start() gives back the running server, so the announcement is
        // stored before the app asks for it.
        AnnouncementServer.start().announcements.put("pixelcoloring01/en", new AnnouncementServer.Announcement(
                "Welcome", "New pictures every day. <a href=\"https://pixelcoloring.example/news\">See what is new</a>", 2, null));
        PayServer.start();
        // Grants a palette_pastel item so the given-gift query in run has a gift to return and
        // confirm.
        PayServer.grant("pixelcoloring01", "", "GIFT-1", "palette_pastel", 1);
        // start() is called again only to reach the config params; given_gift is in place before
        // the app first fetches its online config.
        ConfigServer.start().params.put("given_gift", "1");
    }

    @Test
    public void run() throws Exception {
        // Sends the log output Robolectric captures to stdout, so the app's log lines interleave
        // with the [host] lines.
        ShadowLog.stream = System.out;
        // Code that checks Environment.getExternalStorageState sees storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName());

        // The welcome screen is whichever activity the manifest marks MAIN/LAUNCHER, not a class
        // named in this test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = open(launch);
        describe(welcome);

        // getNextStartedActivity removes and returns the oldest intent the welcome activity
        // started. If the flow did not finish within settle's time it is null, and the next line
        // fails.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        say("welcome flow ended, opens " + next.getComponent().getClassName());
        Activity game = open(next);
        describe(game);

        say("the game's calls, made here in its place:");
        say("game first scene loaded");
        OnlineConfig.onGameFirstSceneLoad();
        say("online params: " + OnlineConfig.getAllOnlineParams());

        say("announcement");
        // The dialog is read only after settle. If nothing was shown, getLatestDialog gives null
        // and the describe call fails.
        ProviderManager.getInstance().getSingleProvider(AnnouncementProvider.class).showAnnouncement(game);
        settle();
        Dialog announcement = ShadowDialog.getLatestDialog();
        describe("dialog " + announcement.getClass().getSimpleName(), announcement.getWindow().getDecorView());
        // The click's effect is printed, not asserted: "announcement closed: true" means isShowing
        // turned false.
        announcement.findViewById(R.id.announcement_click).performClick();
        say("announcement closed: " + !announcement.isShowing());

        say("given gifts");
        // The callback gets a list of maps. upSendGivenGiftResult is called only when at least one
        // gift came back, with the first gift's orderNo, and settle lets both answers arrive
        // before the age step.
        ProviderManager.getInstance().getSingleProvider(GivenGiftProvider.class).getQryGivenGift(gifts -> {
            say("gifts: " + gifts);
            if (!gifts.isEmpty()) {
                ProviderManager.getInstance().getSingleProvider(GivenGiftProvider.class)
                        .upSendGivenGiftResult(gifts.get(0).get("orderNo"));
            }
        });
        settle();

        say("age gate");
        ProviderManager.getInstance().getSingleProvider(AgeProvider.class)
                .showAge(game, "0", (age, jump) -> say("age answer " + age + ", jump icon " + jump));
        settle();
        Dialog age = ShadowDialog.getLatestDialog();
        describe("dialog " + age.getClass().getSimpleName(), age.getWindow().getDecorView());
        // Whatever the callback prints for this choice appears by the time the next settle has
        // run.
        age.findViewById(R.id.age_above).performClick();

        say("sign-in");
        GameActHelper.loginStatic();
        settle();
        // If sign-in showed no toast, getTextOfLatestToast is null and the line prints "null".
        say("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

        say("video ad (as the ad framework opens it)");
        File video = new File(AdvantaUtil.getCacheDir(), "ad.mp4");
        // mkdirs comes first because createNewFile throws IOException when the parent folder is
        // missing; the file itself stays empty.
        video.getParentFile().mkdirs();
        video.createNewFile();
        // The video activity is opened directly through open, so it gets the same setup and settle
        // as the app's screens.
        Activity ad = open(new Intent(app, AdVantaVideoAct.class).putExtra("videoPath", video.getPath())
                .putExtra("videoDura", 15).putExtra("keep", 5).putExtra("title", "Pixel Coloring")
                .putExtra("adzCode", "VIDEO_REWARD"));
        describe(ad);
        // finish only marks the activity as finishing; it is never taken through destroy here.
        ad.finish();
    }
}
