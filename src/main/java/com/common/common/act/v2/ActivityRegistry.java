/*
 * A process-wide singleton keeps one Template for the start screen and one for the game screen.
 * Each Template holds its activity through a WeakReference, so the registry never keeps a
 * destroyed screen alive. registerStartAct also records the Application, which hasStartAct
 * compares by identity. getAct picks the game screen unless it is absent or finishing, and
 * otherwise falls back to the start screen.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * Holds the start (welcome) screen and the game screen, handed out as templates that other parts
 * use to reach the screen or finish it.
 */
public class ActivityRegistry {
    private static final ActivityRegistry instance = new ActivityRegistry();

    private final Template startTemplate = new Template();
    private final Template gameTemplate = new Template();
    private Application startApp;

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public void registerStartAct(Activity act) {
        // Registering again replaces the earlier reference, so the older screen can no longer be
        // reached through this template.
        startTemplate.actRef = new WeakReference<>(act);
        startApp = act.getApplication();
    }

    public void registerGameAct(Activity act) {
        gameTemplate.actRef = new WeakReference<>(act);
    }

    /**
     * Whether a start screen was registered by this app object, that is in this process.
     */
    public boolean hasStartAct(Application app) {
        return startApp != null && startApp == app;
    }

    /**
     * Whether the start and the game are one screen; here they are two.
     */
    public boolean isMergeMode() {
        return false;
    }

    /**
     * The screen in front of the two: the game, else the start screen; null when neither is up.
     */
    public Activity getAct() {
        Activity game = gameTemplate.getAct();
        // A finishing game screen is skipped, so during the switch the start screen is returned;
        // with the game finishing and the start screen gone, the result is null.
        return game != null && !game.isFinishing() ? game : startTemplate.getAct();
    }

    public Template getStartTemplate() {
        return startTemplate;
    }

    public Template getGameTemplate() {
        return gameTemplate;
    }

    public static class Template {
        private WeakReference<Activity> actRef;

        /**
         * The registered screen, or null when none is registered or it is gone.
         */
        public Activity getAct() {
            return actRef == null ? null : actRef.get();
        }

        public void finishAct() {
            Activity act = getAct();
            if (act != null) {
                act.finish();
            }
        }
    }
}
