/*
 * Route interface for attribution reporting. It covers init with the Application and a delayReport
 * flag, a manual session start, and named events with or without a parameter map. It also covers
 * revenue events with currency, online-time counters and uninstall-token updates.
 */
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

    void onEventOnLineTimeNum(int level);

    void onEventRevenue(Context context, Float revenue, String contentType, String contentId, String currency);

    void updateServerUninstallToken(String token);

    void onEvent(Context context, String eventName, Map<String, Object> map);
}
