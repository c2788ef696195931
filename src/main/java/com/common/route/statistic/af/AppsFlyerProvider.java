package com.common.route.statistic.af;

import android.app.Application;
import android.content.Context;
import java.util.Map;

/**
 * Route to the AppsFlyerProvider.
 */
public interface AppsFlyerProvider {
    void initSDK(Application application, boolean delayReport);

    void manualStartLogSession();

    void onEvent(Context context, String event);

    void onEventNextDayStart(Context context);

    void onEventOnLineTime(Long time, int num);

    void onEventOnLineTimeNum(int t);

    void onEventRevenue(Context context, Float price, String currency, String orderId, String activity);

    void updateServerUninstallToken(String token);

    void onEvent(Context context, String eventName, Map<String, Object> map);
}
