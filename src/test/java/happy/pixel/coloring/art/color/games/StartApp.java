package happy.pixel.coloring.art.color.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import config.online.OnlineConfig;
import standin.ConfigServer;
import standin.LocationServer;

/**
 * Starts the app as a device would, with Robolectric as the host: the Application and the
 * launcher from the manifest, the welcome flow to its end, then the game screen. Prints each
 * screen and the app's log. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void say(String line) {
        System.out.println("[host] " + line);
    }

    static void describe(Activity act) {
        say("screen " + act.getClass().getName() + (act.isFinishing() ? " (finishing)" : ""));
        View root = act.getWindow().getDecorView().findViewById(android.R.id.content);
        if (root == null || ((ViewGroup) root).getChildCount() == 0) {
            say("  shows no views of its own");
        } else {
            describeViews(root, "  ");
        }
    }

    static void describeViews(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        say(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describeViews(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity act = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    @BeforeClass
    public static void standins() {
        LocationServer.start();
        ConfigServer.start();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = open(launch);
        describe(welcome);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        say("welcome flow ended, opens " + next.getComponent().getClassName());
        Activity game = open(next);
        describe(game);

        say("the game's calls, made here in its place:");
        say("game first scene loaded");
        OnlineConfig.onGameFirstSceneLoad();
        say("online params: " + OnlineConfig.getAllOnlineParams());
    }
}
