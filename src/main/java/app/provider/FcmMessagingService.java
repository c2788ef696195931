/*
 * Firebase messaging service that forwards each received push message to the FCM provider, and
 * passes every new push token to AppsFlyerHelper as the uninstall token.
 */
package app.provider;

import com.common.route.statistic.firebase.FCMProvider;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import router.ProviderManager;
import statistics.AppsFlyerHelper;

/**
 * Receives the app's push messages and hands each one to the FCM provider; a new push token goes
 * to attribution as the uninstall token.
 */
public class FcmMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        FCMProvider provider = ProviderManager.getInstance().getSingleProvider(FCMProvider.class);
        // When no FCM provider is registered, the message is dropped.
        if (provider != null) {
            provider.receiveMessageFromRemoteMessage(message);
        }
    }

    @Override
    public void onNewToken(String token) {
        AppsFlyerHelper.updateServerUninstallToken(token);
    }
}
