/*
 * Reports whether the Firebase provider is registered, by asking ProviderManager; a failed lookup
 * there also logs an error each time this returns false.
 */
package statistics;

import com.common.route.statistic.firebase.FirebaseProvider;

import router.ProviderManager;

/**
 * The app's event statistics.
 */
public class EventStatistic {
    /**
     * Whether events have somewhere to go: the analytics provider is registered.
     */
    public static boolean checkInitialized() {
        return ProviderManager.getInstance().getSingleProvider(FirebaseProvider.class) != null;
    }
}
