/*
 * Sends the announcement dialog's show and close events through the app's event sink. The close
 * event carries the click behavior as its only parameter.
 */
package announcementreport;

import com.common.common.AppEventManager;

import java.util.HashMap;

/**
 * Statistics of the announcement dialog.
 */
public class AnnouncementReporter {
    public static void onShow() {
        AppEventManager.onNewEvent("announcement_show", new HashMap<>());
    }

    public static void onClose(int clickBehavior) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("click_behavior", clickBehavior);
        AppEventManager.onNewEvent("announcement_close", params);
    }
}
