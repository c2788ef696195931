/*
 * Route interface. showAge reports back through ShowAgeCallBack, getAgeValue returns the age as a
 * string, and a listener can be set for option results.
 */
package com.common.route.age;

import android.app.Activity;

/**
 * The age gate: asks the user's age when the online age control matches the game's key.
 */
public interface AgeProvider {
    String getAgeValue();

    void setAgeOptionListener(AgeOptionListener listener);

    void showAge(Activity activity, String controlKey, ShowAgeCallBack callback);
}
