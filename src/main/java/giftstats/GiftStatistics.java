/*
 * Reports two gift events through AppEventManager: given_gift_query carries only how many gift
 * maps a query returned, and given_gift_received carries the order numbers string unchanged. Each
 * call builds its own params map, so the calls share no state.
 */
package giftstats;

import com.common.common.AppEventManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistics of the given gifts.
 */
public class GiftStatistics {
    public static void queryGivenGiftStatistic(List<Map<String, String>> gifts) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", gifts.size());
        AppEventManager.onNewEvent("given_gift_query", params);
    }

    public static void sendGivenGiftResultStatistic(String orderNos) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_nos", orderNos);
        AppEventManager.onNewEvent("given_gift_received", params);
    }
}
