/*
 * A single eagerly created instance checks a biz id against the online config list and sends
 * request events under the fixed id request_event.
 */
package statistics;

import com.common.common.AppEventManager;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Statistics of the framework's server requests, sent for the kinds of server (biz ids) that the
 * online config (request_event_bizids, comma-separated) lists.
 */
public class RequestEventManager {
    private static final RequestEventManager instance = new RequestEventManager();

    public static RequestEventManager getInstance() {
        return instance;
    }

    public boolean canBizIdUpload(String bizId) {
        // The list is split on commas without trimming, so "pay, ad" matches " ad" but not "ad".
        return Arrays.asList(AppEventManager.getOnlineConfigParams("request_event_bizids").split(",")).contains(bizId);
    }

    public void sendRequestEventToServerByMap(HashMap<String, Object> event) {
        AppEventManager.onNewEvent("request_event", event);
    }
}
