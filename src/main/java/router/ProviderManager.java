/*
 * A single eagerly created instance forwards provider lookups to ManagerClient. The
 * IllegalArgumentException thrown for an unregistered interface becomes a logged error and a null
 * result, so callers must null-check; other exceptions pass through.
 */
package router;

import com.common.common.managers.ManagerClient;
import com.common.common.utils.Logger2;

/**
 * Hands out the route providers that the app's start registered with ManagerClient.
 */
public class ProviderManager {
    private static final ProviderManager instance = new ProviderManager();

    public static ProviderManager getInstance() {
        return instance;
    }

    /**
     * The provider registered for the interface, or null when there is none.
     */
    public <T> T getSingleProvider(Class<T> providerClass) {
        try {
            return ManagerClient.getManager(providerClass);
        } catch (IllegalArgumentException e) {
            Logger2.LogE("COM-ProviderManager", "no provider for " + providerClass.getName());
            return null;
        }
    }
}
