/*
 * Checks the dialogs the app raises around starting and playing: the age gate, forced update, the
 * consent notice on the welcome screen, and the sign-in prompts. setUp starts ConfigServer with
 * the switches off, and TestSupport.online turns one on for a single test. Before each test, setUp
 * also drops the consent, login and online-config singletons and clears the signed-in user through
 * signIn(null). This means no answer or cached value carries over from an earlier test.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.common.AdsConfig;
import com.common.common.R;
import com.common.common.act.WelcomeAct;
import com.common.common.act.WelcomeActHelper;
import com.common.common.login.LoginManager;
import com.common.common.login.UserInfo;
import com.common.common.helper.PayManagerHelper;
import com.common.common.utils.GlobalParams;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.GameActHelper;
import com.common.route.age.AgeProvider;
import com.common.route.upgrade.ForceUpdateProvider;
import com.jh.utils.UmpDialogUtil;

import happy.pixel.coloring.art.color.games.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import router.ProviderManager;
import standin.ConfigServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {

    @Before
    public void setUp() {
        // All switches start off so each test turns on only what it checks; the singletons are
        // dropped so values cached by an earlier test are not reused.
        ConfigServer server = ConfigServer.start();
        server.params.put("age_control", "0");
        server.params.put("ForceUpgrade", "0");
        server.params.put("GDPRCustom", "0");
        server.params.remove("");
        TestSupport.setStatic(UmpDialogUtil.class, "instance", null);
        TestSupport.setStatic(LoginManager.class, "instance", null);
        PayManagerHelper.signIn(null);
        TestSupport.setStatic(app.config.OnlineConfigManager2.class, "instance", null);
    }

    @Test
    public void ageGateAsksAndKeepsTheAge() {
        TestSupport.online("age_control", "1");
        Activity game = Robolectric.buildActivity(GameAct.class).setup().get();
        AgeProvider age = ProviderManager.getInstance().getSingleProvider(AgeProvider.class);
        List<String> answers = new ArrayList<>();
        // The option listener hears only whether the user jumped, while each showAge callback gets
        // the value and the jump flag.
        age.setAgeOptionListener(jump -> answers.add("jump " + jump));

        // The call with "2" answers at once with value 0 and no jump.
        age.showAge(game, "2", (value, jump) -> answers.add(value + " " + jump));
        assertEquals(List.of("0 false"), answers);

        age.showAge(game, "1", (value, jump) -> answers.add(value + " " + jump));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping "above" sends 1 with jump true to the call's callback and then to the option
        // listener. It also stores "1" under IS_AGE_ABOVE_13 and closes the dialog.
        dialog.findViewById(R.id.age_above).performClick();
        assertEquals(List.of("0 false", "1 true", "jump true"), answers);
        assertEquals("1", age.getAgeValue());
        assertEquals("1", SharedPreferencesUtil.getInstance().getString("IS_AGE_ABOVE_13", ""));
        assertFalse(dialog.isShowing());

        // answered: not asked again
        age.showAge(game, "1", (value, jump) -> answers.add(value + " " + jump));
        // The stored answer comes back as 1, with jump false since nothing was tapped.
        assertEquals("1 false", answers.get(answers.size() - 1));
    }

    @Test
    public void forcedUpdateShowsUntilTheUserUpdates() {
        ForceUpdateProvider update = ProviderManager.getInstance().getSingleProvider(ForceUpdateProvider.class);
        TestSupport.online("ForceUpgrade", "1");
        // the game screen checks as it opens
        ActivityController<GameAct> game = Robolectric.buildActivity(GameAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isShowing());
        // The update button closes the dialog and opens this app's store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.force_update_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());
        Intent store = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("market://details?id=" + game.get().getPackageName(), store.getDataString());

        // back from the store without updating: the dialog shows again
        game.pause().stop();
        game.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isShowing());
    }

    @Test
    public void consentNoticeHoldsTheStartUntilTheUserAgreesOnce() throws Exception {
        // With GDPRCustom at 2, the welcome screen shows the notice instead of moving on.
        TestSupport.online("GDPRCustom", "2");
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        TextView text = (TextView) ((ViewGroup) shadowOf(notice).getView()).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Welcome to Pixel Coloring! Before you play"));

        // while the notice waits, the splash time stands still and the game does not open
        Field cost = WelcomeActHelper.class.getDeclaredField("realCostTime");
        cost.setAccessible(true);
        cost.setLong(welcome.getWelcomeActHelper(), 7800);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7800, cost.getLong(welcome.getWelcomeActHelper()));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // the terms link opens the terms page
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals("https://pixelcoloring.example/terms.html", shadowOf(welcome).getNextStartedActivity().getDataString());

        // Agreeing records consent in UmpDialogUtil and lets the welcome screen start GameAct.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UmpDialogUtil.getInstance().isUserConsent());
        assertEquals(GameAct.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // agreed once: the next start goes straight on
        ShadowAlertDialog.reset();
        WelcomeAct again = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(GameAct.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeingOnARecreatedWelcomeScreenOpensTheGame() {
        TestSupport.online("GDPRCustom", "2");
        ActivityController<WelcomeAct> welcome = Robolectric.buildActivity(WelcomeAct.class).setup();
        // recreate rebuilds the welcome screen while the notice is up. The positive button must
        // still start GameAct from the rebuilt activity.
        welcome.recreate();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameAct.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noUpdateWhenNotForced() {
        // With ForceUpgrade left at 0 by setUp, opening the game shows no update dialog.
        Robolectric.buildActivity(GameAct.class).setup();
        assertFalse(ProviderManager.getInstance().getSingleProvider(ForceUpdateProvider.class).isShowing());
    }

    @Test
    public void loginTypeFollowsTheLocalSettings() {
        Properties local = new Properties();
        local.setProperty("AppLoginType", "3");
        // AdsConfig's constants are swapped for this Properties object and set back to null in
        // finally, so later tests are unaffected.
        TestSupport.setStatic(AdsConfig.class, "constants", local);
        try {
            assertEquals(3, LoginManager.getAppLoginType(null));
            // a version that hides the sign-in button has none, unless the type is 2
            local.setProperty("AppVerType", "GP_HIDDEN_LOGIN_BTN");
            assertEquals(0, LoginManager.getAppLoginType(null));
            local.setProperty("AppLoginType", "2");
            assertEquals(2, LoginManager.getAppLoginType(null));
        } finally {
            TestSupport.setStatic(AdsConfig.class, "constants", null);
        }
    }

    @Test
    public void gameSignInHandsTheUserOnOrTellsTheFailure() {
        Activity game = Robolectric.buildActivity(GameAct.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // Without a signed-in user, loginStatic adds no view to the content and shows the
        // login-failed toast.
        GameActHelper.loginStatic();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(views, content.getChildCount());
        assertEquals(game.getString(R.string.login_failed_hint), ShadowToast.getTextOfLatestToast());

        UserInfo user = new UserInfo();
        user.userId = "u-7";
        // With user u-7 signed in, the global "user_info" holds text that names userId=u-7 and
        // type=4.
        PayManagerHelper.signIn(user);
        GameActHelper.loginStatic();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((String) GlobalParams.getInstance().getGParamObject("user_info")).contains("userId=u-7"));
        assertTrue(((String) GlobalParams.getInstance().getGParamObject("user_info")).contains("type=4"));
    }

    @Test
    public void forcedLoginRetriesUntilSignedIn() {
        Activity game = Robolectric.buildActivity(GameAct.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        int views = content.getChildCount();

        // A forced relogin adds one view over the content at once. After the looper runs, the
        // failed attempt shows the login hint dialog.
        LoginManager.getInstance().reLoginThirdSDK(true, null);
        assertEquals(views + 1, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(happy.pixel.coloring.art.color.games.R.string.login_hint),
                shadowOf(failed).getMessage().toString());

        UserInfo user = new UserInfo();
        user.userId = "u-7";
        PayManagerHelper.signIn(user);
        // Once a user is signed in, the dialog's positive button retries; the dialog closes and
        // the added view is removed.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(failed.isShowing());
        assertEquals(views, content.getChildCount());
    }

    @Test
    public void forcedLoginStartsWithTheGameWhenSwitchedOn() {
        // the switch's online key is a hidden string
        TestSupport.online("", "1");
        Robolectric.buildActivity(GameAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one AlertDialog shows as the game opens with the switch on.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
    }
}
