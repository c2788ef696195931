/*
 * Times the stages of a purchase and reports each elapsed time as a pay performance event. Each
 * stage is keyed by one of the public scene strings: a start method stores the current time in
 * startTimes under that key, and the matching end method passes it to reportDuration, which emits
 * the event and removes the key. Several end methods act only when the ID they receive equals the
 * one saved by their start method (for the all-scene end, the one saved by a successful
 * endCreateOrder), and they clear it afterwards. All state is static and shared by every caller.
 */
package pay.order2;

import android.text.TextUtils;

import com.common.common.AppEventManager;
import com.common.common.utils.ObjectUtil;
import com.common.pay.PayStatisticUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import crypto.StringDecryptor;

public class PayFlowTracker {
    public static String allScene="all_scene";
    public static String beforePayScene="before_pay";
    public static String createOrderPreScene="create_order_pre";
    public static String createOrderScene="create_order";
    public static String afterPayScene="after_pay";
    public static String orderVerifyScene="order_verify";
    public static String payResultScene="pay_result";
    public static String callPaySdkApiScene="call_pay_sdk_api";
    public static String sendPropertyScene="send_property";

    /**
     * Maps a scene key to its start time in milliseconds. A later start for the same scene
     * overwrites the earlier one, so only the newest start is measured.
     */
    private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    private static  String  performanceConfigKey = "enable_pay_performance";

    // Timing is only recorded when the online config enables it (enabled by default).
    private static boolean performanceEnabled = ObjectUtil.ObjectToIntDef(AppEventManager.getOnlineConfigParams(performanceConfigKey), 1) == 1;
    /**
     * Set by a successful endCreateOrder and compared in endAllScene; reset to empty once the
     * all-scene duration is reported.
     */
    private static String currentOrderId = "";
    private static String payResultId = "";
    private static String orderVerifyId = "";
    private static String sendPropertyId = "";
    private static String afterPayId = "";

    /**
     * Reports nothing when timing is disabled or no start is stored, as with an end call without a
     * start or a second end call. The entry is removed even when the duration is zero or negative
     * and no event is sent, so each start is reported at most once. For example, a start at 1000
     * and an end at 1250 report 250. extra is merged last, so its keys would replace action or
     * _duration_ms.
     */
    private static void reportDuration(String action, Map<String, Object> extra) {
        if (!performanceEnabled) return;
        Long startTime = startTimes.get(action);
        if (startTime != null) {
            long duration = System.currentTimeMillis() - startTime;
            if (duration > 0) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("action", action);
                params.put("_duration_ms", duration);

                params.putAll(extra);
                PayStatisticUtil.payPerformanceEvent(params);
            }
            startTimes.remove(action);
        }
    }

    private static void recordStart(String action) {
        if (!performanceEnabled) return;
        startTimes.put(action, System.currentTimeMillis());
    }

    /**
     * Starts three timers at once: the whole flow, the pre-payment stage and order pre-creation.
     * These are ended separately by endAllScene, endBeforePay and endCreateOrderPre.
     */
    public static void startCreateOrderPre() {
        recordStart(allScene);
        recordStart(beforePayScene);
        recordStart(createOrderPreScene);
    }

    public static void endCreateOrderPre() {
        reportDuration(createOrderPreScene, new HashMap<>());
    }

    public static void startCreateOrder() {
        recordStart(createOrderScene);
    }


    /**
     * Only a successful result records orderId as currentOrderId, which is what later lets
     * endAllScene report. A failed creation leaves the previous value in place.
     */
    public static void endCreateOrder(boolean success, String orderId) {
        Map<String, Object> extra = new HashMap<>();

        if (success) {
            extra.put("result", "success");
            // The key comes from StringDecryptor; the same call also builds the key under which
            // the ID is stored in the other end methods.
            extra.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), orderId);
            currentOrderId = orderId;
        } else {
            extra.put("result", "failed");
        }
        reportDuration(createOrderScene, extra);
    }

    public static void startPayResult(String storeTransactionId) {
        payResultId = storeTransactionId;
        recordStart(payResultScene);
    }

    /**
     * Ignores a null ID or one that differs from the ID given to startPayResult, so a callback for
     * a different transaction does not end this timer. payResultId is cleared only after a
     * matching report. endOrderVerify, endSendProperty and afterPayEnd follow the same pattern
     * with their own stored IDs.
     */
    public static void endPayResult(boolean success, String storeTransactionId) {
        String expectedId = payResultId;
        if (storeTransactionId == null || !TextUtils.equals(storeTransactionId, expectedId)) {
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        if (success) {
            extra.put("result", "success");
        } else {
            extra.put("result", "failed");
        }
        extra.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), storeTransactionId);
        reportDuration(payResultScene, extra);
        payResultId = "";
    }

    public static void startOrderVerify(String orderId) {
        orderVerifyId = orderId;
        recordStart(orderVerifyScene);
    }

    public static void endOrderVerify(boolean success, String orderId) {
        String expectedId = orderVerifyId;
        if (orderId == null || !TextUtils.equals(orderId, expectedId)) {
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        if (success) {
            extra.put("result", "success");
        } else {
            extra.put("result", "failed");
        }
        extra.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), orderId);
        reportDuration(orderVerifyScene, extra);
        orderVerifyId = "";
    }

    public static void startSendProperty(String orderId) {
        sendPropertyId = orderId;
        recordStart(sendPropertyScene);
    }

    public static void endSendProperty(boolean success, String orderId) {
        String expectedId = sendPropertyId;
        if (orderId == null || !TextUtils.equals(orderId, expectedId)) {
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        if (success) {
            extra.put("result", "success");
        } else {
            extra.put("result", "failed");
        }
        extra.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), orderId);
        reportDuration(sendPropertyScene, extra);
        sendPropertyId = "";
    }


    public static void afterPayStart(String storeTransactionId) {
        afterPayId = storeTransactionId;
        recordStart(afterPayScene);
    }

    public static void afterPayEnd(boolean success, String storeTransactionId) {
        String expectedId = afterPayId;
        if (storeTransactionId == null || !TextUtils.equals(storeTransactionId, expectedId)) {
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        if (success) {
            extra.put("result", "success");
        } else {
            extra.put("result", "failed");
        }
        extra.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), storeTransactionId);
        reportDuration(afterPayScene, extra);
        afterPayId = "";
    }

    /**
     * Has no ID guard. The order ID is added only when non-empty, and fail_scene is added only on
     * failure.
     */
    public static void endBeforePay(boolean success, String orderId, String failScene) {
        Map<String, Object> extra = new HashMap<>();
        if (success) {
            extra.put("result", "success");
        } else {
            extra.put("result", "failed");
            extra.put("fail_scene", failScene);
        }
        if (!TextUtils.isEmpty(orderId)) {
            extra.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), orderId);
        }
        reportDuration(beforePayScene, extra);
    }

    /**
     * Reports only when orderId equals currentOrderId. Because that field starts empty and is
     * cleared after each report, a call before any successful order creation passes only with an
     * empty orderId.
     */
    public static void endAllScene(boolean success, String orderId, String failScene) {
        String expectedOrderId = currentOrderId;
        if (!TextUtils.equals(orderId, expectedOrderId)) {
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        if (success) {
            extra.put("result", "success");
        } else {
            extra.put("result", "failed");
            extra.put("fail_scene", failScene);
        }
        if (!TextUtils.isEmpty(orderId)) {
            extra.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), orderId);
        }
        reportDuration(allScene, extra);
        currentOrderId = "";
    }


    public static void startCallPaySdkApi() {
        recordStart(callPaySdkApiScene);
    }

    /**
     * Unlike the other end methods, orderId is put into extra unconditionally, even when null or
     * empty.
     */
    public static void endCallPaySdkApi(boolean success, String orderId) {
        Map<String, Object> extra = new HashMap<>();
        if (success) {
            extra.put("result", "success");
        } else {
            extra.put("result", "failed");
        }
        extra.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), orderId);
        reportDuration(callPaySdkApiScene, extra);
    }

}
