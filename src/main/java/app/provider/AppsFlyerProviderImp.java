/*
 * Adapts the AppsFlyerProvider interface to the AppsFlyerProvider2 singleton. Each method fetches
 * the singleton and passes its arguments on unchanged, and this class keeps no state of its own.
 * Some calls are renamed on the way: onEventNextDayStart becomes sendNextDayEvent,
 * onEventOnLineTime becomes onUsageDuration, and onEventOnLineTimeNum becomes sendTimeLevelEvent.
 */
package app.provider;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

public class AppsFlyerProviderImp implements AppsFlyerProvider {

    @Override
    public void initSDK(Application application, boolean delayReport) {
        // The application and the delayReport flag both go straight to AppsFlyerProvider2.init, so
        // any deferred reporting is decided there and not here.
        AppsFlyerProvider2.getInstance().init(application,delayReport);
    }

    @Override
    public void manualStartLogSession() {
        AppsFlyerProvider2.getInstance().manualStartLogSession();
    }

    @Override
    public void onEvent(Context context, String event) {
        AppsFlyerProvider2.getInstance().onEvent(context,event);
    }

    @Override
    public void onEventNextDayStart(Context context) {
        AppsFlyerProvider2.getInstance().sendNextDayEvent(context);
    }

    @Override
    public void onEventOnLineTime(Long time, int num) {
        AppsFlyerProvider2.getInstance().onUsageDuration(time, num);
    }

    @Override
    public void onEventOnLineTimeNum(int level) {
        AppsFlyerProvider2.getInstance().sendTimeLevelEvent(level);
    }

    @Override
    public void onEventRevenue(Context context, Float revenue, String contentType, String contentId, String currency) {
        AppsFlyerProvider2.getInstance().sendRevenueEvent(context, revenue, contentType, contentId, currency);
    }

    @Override
    public void updateServerUninstallToken(String token) {
        AppsFlyerProvider2.getInstance().updateServerUninstallToken(token);
    }

    /**
     * This overload of onEvent also carries a parameter map, which is passed on as the same
     * reference.
     */
    @Override
    public void onEvent(Context context, String eventName, Map<String, Object> map)
    {
        AppsFlyerProvider2.getInstance().onEvent(context,eventName,map);
    }
}
