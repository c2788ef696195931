/*
 * Drives the welcome screen. onCreate builds a WelcomeActHelper and, when a saved one exists,
 * restores its timer and ready state; onStartRun then starts the countdown. notifyInitTask runs
 * the launcher and, if the custom consent notice is pending, waits on a preference change before
 * onAgreed runs the app tasks. The helper later calls onSuccess or onFail, and both open the game
 * screen and finish this one. Pause and resume are forwarded to the helper, except that resume is
 * held back while a consent listener is waiting.
 */
package com.common.common.act.v2.template;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.common.common.act.BaseAct;
import com.common.common.act.WelcomeAct;
import com.common.common.act.WelcomeActHelper;
import com.common.common.act.WelcomeActHelperFactory;
import com.common.common.act.WelcomeActView;
import com.common.common.utils.GlobalParams;
import com.common.common.utils.Logger2;
import com.common.common.utils.ProjectLauncher;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.WelcomeActRoute;
import com.common.route.statistic.firebase.FCMProvider;
import com.jh.utils.UmpDialogUtil;

import router.ProviderManager;

import welcome.WelcomeActListener;

/**
 * The welcome screen's flow: the splash timer (WelcomeActHelper) runs over the screen's ready
 * state, the init task runs, and the game screen opens when the flow ends.
 */
public abstract class BaseWelcomeAct extends BaseAct implements WelcomeActView, WelcomeActListener,
        WelcomeActRoute.WelcomeActCompleteInterface {
    private static final String TAG = "COM-BaseWelcomeAct";

    protected WelcomeActHelper welcomeActHelper;
    private SharedPreferences.OnSharedPreferenceChangeListener consentListener;
    private boolean pushActionNotified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist and be attached before the restore below, because the copy writes
        // into this new helper.
        welcomeActHelper = WelcomeActHelperFactory.create();
        welcomeActHelper.attach(this);
        if (WelcomeActHelperFactory.savedHelper != null) {
            // recreated mid-flow: carry on from the saved timer and ready state
            WelcomeActHelperFactory.copyWelcomeActHelperInfo(welcomeActHelper);
            setBIsInitReady(WelcomeActHelperFactory.savedReadyState);
            WelcomeActHelperFactory.clearWelcomeActHelperInfo();
        }
        // The listener is set after the restore, so callbacks arrive with the restored state
        // already in place.
        welcomeActHelper.setListener(this);
        // Subclasses build their views last, once the helper and the ready state are both set.
        initControls();
    }

    protected abstract void initControls();

    @Override
    public void onStartRun() {
        super.onStartRun();
        welcomeActHelper.startCountDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the consent notice waits, consentListener is non-null and the countdown stays
        // paused; the listener itself resumes the countdown on agreement.
        if (consentListener == null) {
            welcomeActHelper.handleResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        welcomeActHelper.handlePause();
    }

    @Override
    protected void onDestroy() {
        SharedPreferencesUtil.getInstance().unregisterListener(consentListener);
        welcomeActHelper.detach();
        super.onDestroy();
    }

    protected void notifyPushAction() {
        // Runs at most once per screen instance, because startGame calls it again on every exit
        // path.
        if (pushActionNotified) {
            return;
        }
        pushActionNotified = true;
        GlobalParams.getInstance().setGlobeIntent(getIntent());
        FCMProvider fcm = ProviderManager.getInstance().getSingleProvider(FCMProvider.class);
        Bundle extras = getIntent().getExtras();
        // Skipped when no FCM provider is registered, when the intent has no extras, or when the
        // extras are not an FCM message.
        if (fcm != null && extras != null && fcm.isValidFCMBundle(extras)) {
            fcm.receiveMessageFromBundle(extras);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getWelcomeActInitReadyState() {
        return getBIsInitReady();
    }

    @Override
    public void updateInitReadyState(int state) {
        setBIsInitReady(state);
    }

    @Override
    public void notifyInitTask() {
        Logger2.LogD(TAG, "notifyInitTask");
        ProjectLauncher.executeStart(this);
        UmpDialogUtil ump = UmpDialogUtil.getInstance();
        ump.showCustomizeDialog();
        if ("2".equals(ump.getGDPRCustom())
                && !SharedPreferencesUtil.getInstance().getBoolean(ump.HAS_AGREE_CUSTOMIZE_UMP, false)) {
            // the consent notice is up: the splash time stands still until the user agrees
            welcomeActHelper.handlePause();
            // Fires on any preference change but acts only on the agreement key; it unregisters
            // itself first, so a later write cannot run onAgreed twice.
            consentListener = (prefs, key) -> {
                if (ump.HAS_AGREE_CUSTOMIZE_UMP.equals(key)) {
                    SharedPreferencesUtil.getInstance().unregisterListener(consentListener);
                    consentListener = null;
                    welcomeActHelper.handleResume();
                    onAgreed();
                }
            };
            SharedPreferencesUtil.getInstance().registerListener(consentListener);
            return;
        }
        onAgreed();
    }

    private void onAgreed() {
        ProjectLauncher.executeAgree(this);
        initAppTask();
        // The helper is told that the task finished only if the screen is already in the ready
        // state; otherwise nothing is sent from here.
        if (getBIsInitReady() == WelcomeAct.WELCOME_ACT_INIT_READY_STATE) {
            welcomeActHelper.notifyTaskFinish();
        }
    }

    @Override
    public void onSuccess() {
        Logger2.LogD(TAG, "welcome flow success");
        initSuccess();
        startGame();
    }

    @Override
    public void onFail() {
        Logger2.LogD(TAG, "welcome flow fail");
        initFail();
        startGame();
    }

    private void startGame() {
        notifyPushAction();
        // The target is given by name, not by class reference: a class GameAct must exist in the
        // package equal to getPackageName(), or startActivity throws ActivityNotFoundException.
        startActivity(new Intent().setClassName(this, getPackageName() + ".GameAct"));
        finish();
    }
}
