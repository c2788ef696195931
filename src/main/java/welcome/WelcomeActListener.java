/*
 * A contract with no behaviour of its own: the welcome flow calls it for init outcomes, an integer
 * ready state, and its WelcomeActHelper.
 */
package welcome;

import com.common.common.act.WelcomeActHelper;

/**
 * The app's welcome screen as the welcome flow drives it.
 */
public interface WelcomeActListener {
    void initSuccess();

    void initFail();

    void initAppTask();

    void setBIsInitReady(int state);

    int getBIsInitReady();

    WelcomeActHelper getWelcomeActHelper();
}
