/*
 * Holds only the callback interface for the welcome flow's outcome.
 */
package com.common.route;

public class WelcomeActRoute {
    /**
     * Told once when the welcome flow ends.
     */
    public interface WelcomeActCompleteInterface {
        void onSuccess();

        void onFail();
    }
}
