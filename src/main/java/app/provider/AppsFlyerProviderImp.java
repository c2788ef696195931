package app.provider;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

/**
 * Forwards every AppsFlyerProvider call unchanged to the AppsFlyerProvider2 singleton. No logic
 * lives here, so behaviour changes belong in AppsFlyerProvider2.
 */
public class AppsFlyerProviderImp implements AppsFlyerProvider {

    @Override
    public void initSDK(Application application, boolean z) {
        AppsFlyerProvider2.getInstance().init2(application,z);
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
        // The interface's next-day and online-time calls map onto differently named
        // AppsFlyerProvider2 methods.
        AppsFlyerProvider2.getInstance().sendNextDayEvent(context);
    }

    @Override
    public void onEventOnLineTime(Long time, int num) {
        AppsFlyerProvider2.getInstance().onUsageDuration(time, num);
    }

    @Override
    public void onEventOnLineTimeNum(int t) {
        AppsFlyerProvider2.getInstance().sendTimeLevelEvent(t);
    }

    @Override
    public void onEventRevenue(Context context, Float price, String currency, String orderId, String activity) {
        AppsFlyerProvider2.getInstance().sendRevenueEvent(context, price, currency, orderId, activity);
    }

    @Override
    public void updateServerUninstallToken(String token) {
        AppsFlyerProvider2.getInstance().updateServerUninstallToken(token);
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, Object> map)
    {
        AppsFlyerProvider2.getInstance().onEvent(context,eventName,map);
    }
}
