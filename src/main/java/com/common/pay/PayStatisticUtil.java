/*
 * Forwards the caller's map unchanged to AppEventManager as a pay_performance event.
 */
package com.common.pay;

import com.common.common.AppEventManager;

import java.util.HashMap;

public class PayStatisticUtil {
    /**
     * One timed pay stage, as the event pay_performance.
     */
    public static void payPerformanceEvent(HashMap<String, Object> params) {
        AppEventManager.onNewEvent("pay_performance", params);
    }
}
