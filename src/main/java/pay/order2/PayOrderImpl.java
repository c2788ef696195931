/*
 * Builds parameter maps for the pay server's order API and sends them through PayHttp,
 * PayDelayRequester and PayVerifyRequest, passing the replies to the caller's callbacks. The
 * static removeNewOrderEnabled flag picks between two flows. In the lightweight flow, newOrder
 * makes the order number locally and verifyOrder posts a full order record to purchaseOrder. In
 * the standard flow, the order is pre-ordered on the server and later checked through verifyOrder.
 * Each path records its choice with PayHelper.setPayType, and shared JSON builders supply app,
 * user, game and receipt details to the requests.
 */
package pay.order2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestStatusRecord;
import com.android.volley.toolbox.Volley;
import com.common.common.AdsConfig;
import com.common.common.AppContext;
import com.common.common.AppEventManager;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.net.NetManager;
import com.common.common.utils.AdvertisingIdUtils;
import com.common.common.utils.AppIdUtils;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.ConvertUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.pay.ErrorCode;
import com.common.pay.NetResultBean;
import com.common.pay.OrderCallback;
import com.common.pay.PayCallback;
import com.common.pay.PayDelayRequester;
import com.common.pay.PayHelper;
import com.common.pay.PayHttp;
import com.common.pay.PayLog;
import com.common.pay.PayManagerCom;
import com.common.pay.PayNewOrderOut;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.PayVerifyRequest;
import com.common.pay.bean.PayNewOrderOutV3;
import com.common.pay.bean.PayOrderInfoListOutV3;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.online.OnlineConfig;
import crypto.StringDecryptor;
import pay.order.PayOrderApi;
import statistics.GameInfoManager;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PayOrderImpl implements PayOrderApi {
    /**
     * Key into the ads constants whose value is passed as the default to
     * ConvertUtil.ObjectToIntDef when the online parameter is read. Because removeNewOrderEnabled
     * is set in a static initializer, it is evaluated once when the class loads, and later
     * online-config changes have no effect unless the public field is reassigned.
     */
    private static String removeNewOrderKey = "enableRemoveNewOrder";
    // Online parameter first, ads constant as fallback; 1 enables the lightweight order flow
    public static boolean removeNewOrderEnabled = ConvertUtil.ObjectToIntDef(AppEventManager.getOnlineConfigParams("enable_remove_new_order"), AdsConfig.getAdsContantValueInt(removeNewOrderKey, 0)) == 1;

    /**
     * Returns a JSON object string holding the platform key, the caller's extData, the current
     * game info and the URL-encoded businessInfo. Missing or empty game and mode names become
     * empty strings rather than null. If encoding throws, for example when businessInfo is null,
     * the stack trace is printed, that entry is left out and the rest of the JSON is still
     * returned.
     */
    private static String buildExtParams(String extData, String businessInfo) {
        Map params = new HashMap();
        params.put("", PayManagerCom.getPlatKeyStatic());
        params.put("", extData);
        HashMap gameInfo = new HashMap();
        gameInfo.put("mainGameName", TextUtils.isEmpty(GameInfoManager.getInstance().getMainGameName()) ? "" : GameInfoManager.getInstance().getMainGameName());
        gameInfo.put("gameName", TextUtils.isEmpty(GameInfoManager.getInstance().getGameName()) ? "" : GameInfoManager.getInstance().getGameName());
        gameInfo.put("modelName", !TextUtils.isEmpty(GameInfoManager.getInstance().getModeName()) ? GameInfoManager.getInstance().getModeName() : "");
        gameInfo.put("modelLevel", GameInfoManager.getInstance().getModeLevel());
        // Game info is serialized to its own JSON string first, so the outer JSON carries it as an
        // escaped string value, not as a nested object.
        params.put("", (new Gson()).toJson(gameInfo));

        try {
            // URL-encoding keeps businessInfo as one plain value inside the JSON; for example "a
            // b&c" becomes "a+b%26c".
            params.put("", URLEncoder.encode(businessInfo, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (new Gson()).toJson(params);
    }

    /**
     * Snapshot of app identity at call time as a JSON string: game id, version and install
     * version, cached channel flags, attribution and ad ids, and the app channel. newOrder,
     * upPayStatus and the lightweight verifyOrder each rebuild it per request, so the values
     * reflect the moment of sending.
     */
    private static String buildAppInfoJson() {
        Map appInfo = new HashMap();
        appInfo.put("gameId", PayHelper.getGameId());
        appInfo.put("", AppContext.getVersionName(AppContext.curApp()));
        appInfo.put("", AppEventManager.getInstallVersion(AppContext.curApp()));
        appInfo.put("", ChannelUtil.instance().getCachedCHNL_FLAG());
        appInfo.put("chnlCountry", ChannelUtil.instance().getCachedCHNL_COUNTRY());
        appInfo.put("", ChannelUtil.instance().getCachedCHNL_AB());
        appInfo.put("", ChannelUtil.instance().getCachedCHNL_AZB());
        appInfo.put("afid", AppIdUtils.getAppsflyerId(AppContext.curApp()));
        appInfo.put("adid", DisplayUtils.getAdzConfigAppId());
        appInfo.put("", AppContext.getAppChannel());
        return (new Gson()).toJson(appInfo);
    }

    // Maps a product type to the server's prodType value
    private static int toProductType(int type) {
        // For example type 2 gives 10 and type 3 gives 30, while type 1 and any unknown value such
        // as 0 or 4 both give 20. An unrecognised type is therefore reported with the same
        // prodType as type 1.
        if (type == 1) {
            return 20;
        } else if (type == 2) {
            return 10;
        } else {
            return type == 3 ? 30 : 20;
        }
    }

    /**
     * Device details as a JSON string: model, Android id, the SDK level converted to text (34
     * becomes "34"), locale language and advertising ids. It is rebuilt on each call, so it
     * reflects the ids available at that moment.
     */
    private static String buildUserInfoJson() {
        Map userInfo = new HashMap();
        userInfo.put("model", AppContext.getMode());
        userInfo.put("", "1");
        userInfo.put("androidId", AppContext.getAndroidId());
        userInfo.put("idfa", "");
        userInfo.put("", String.valueOf(Build.VERSION.SDK_INT));
        userInfo.put("lang", LocaleUtils.getInstance().getLocaleLanguageString(AppContext.curApp()));
        userInfo.put("gaid", AdvertisingIdUtils.getIntance().getGAID());
        userInfo.put("oaid", DevicesUtils.getOAID());
        return (new Gson()).toJson(userInfo);
    }

    /**
     * Chooses the receipt fields by the product's pay channel. One channel sends the receipt as
     * credentials plus the network group. Another sends the third-party user id with the receipt
     * as receiptId. A third sends credentials with an app id from the pay constants. For any other
     * channel the map stays empty and the result is "{}".
     */
    private static String buildThirdInfo(String productId, String receipt, String thirdUserId) {
        Map thirdInfo = new HashMap();
        String payChannel = PayManagerCom.getInstance().getPayChannel(productId);
        if (TextUtils.equals(Channel.GOOGLE.getChannel(), payChannel)) {
            thirdInfo.put("credentials", receipt);
            thirdInfo.put("group", NetManager.getInstance().getNetGroup());
        } else if (TextUtils.equals(Channel.AMAZON.getChannel(), payChannel)) {
            thirdInfo.put("userId", thirdUserId);
            thirdInfo.put("receiptId", receipt);
        } else if (TextUtils.equals(Channel.HUAWEI.getChannel(), payChannel)) {
            thirdInfo.put("credentials", receipt);
            thirdInfo.put("appId", AdsConfig.getPayConstantValueString("", "", ""));
        }

        return (new Gson()).toJson(thirdInfo);
    }

    /**
     * Reports a shipping status for one order. upResendResult and upSendStatus pass 10, and
     * upyRefundProductResult passes 12. It reads the device id from DevicesUtils, while newOrder
     * and verifyOrder read it from AppContext.
     */
    private void updateShipStatus(String orderNo, int shipStatus, PayCallback<NetResultBean> callback) {
        PayLog.LogD("PayModule-PayManagerCom", "COMPayUtil---updateShipStatus");
        Map params = new HashMap();
        // SDK builds identify themselves with the app id from AppIdUtils, and other builds use the
        // app key from AppContext. The same choice is repeated in every request in this class.
        if (AppType.SDK.equals(AppContext.getAppType())) {
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
        } else {
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
        }

        params.put("deviceId", DevicesUtils.getDeviceId(false));
        params.put("orderNo", orderNo);
        params.put("shipStatus", shipStatus);
        PayLog.LogD("PayModule-PayManagerCom", "updateShipStatus params = " + params);
        // Sent with API version 3.0. The reply is parsed as NetResultBean and goes straight to the
        // caller's callback.
        PayHttp.postEcode(params, PayHelper.getPayHostBasedOnConfig(), "/PayServer/api/v3/order/updateShipStatus", (new TypeToken<NetResultBean>() {
        }).getType(), "3.0", "", callback);
    }

    // Local order number from the current (server-corrected) time and two random numbers
    public static String genOrderNo() {
        Calendar calendar = Calendar.getInstance();
        // A zero server time means no server-corrected time is known, so the device clock from
        // Calendar.getInstance stays in use.
        long serverTime = OnlineConfig.getDynamicServerTime();
        if (serverTime != 0L) {
            calendar.setTimeInMillis(serverTime);
        }

        // Fields 1, 2, 5, 11, 12, 13 and 14 are the Calendar constants YEAR, MONTH, DAY_OF_MONTH,
        // HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND.
        int year = calendar.get(1);
        // Calendar months count from zero, so January becomes 1.
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        int second = calendar.get(13);
        int millis = calendar.get(14);
        Random firstRandom = new Random();
        Random secondRandom = new Random();
        // Each random part lies in 0..9999. Together with millisecond time, this makes two orders
        // from the same millisecond unlikely, but not impossible, to share a number.
        int firstNumber = firstRandom.nextInt(10000);
        int secondNumber = secondRandom.nextInt(10000);
        return String.format(Locale.ENGLISH, "", new Object[]{year, month, day, hour, minute, second, millis, firstNumber, secondNumber});
    }

    /**
     * Signs a locally generated order number with the hex digest that CryptoUtil.md5DigestAsHex
     * returns for its bytes in the platform default charset. The lightweight newOrder path returns
     * this sign together with the number. A null orderNo throws NullPointerException.
     */
    public static String genOrderSign(String orderNo) {
        return CryptoUtil.md5DigestAsHex(orderNo.getBytes());
    }

    // Maps a pay result string to the server's payStatus value
    private static int toPayStatus(String status) {
        // For example "1" gives 20 and "2" gives 10, while "0", null or any other text gives 0.
        // Unknown results are therefore reported the same way as "0".
        if (TextUtils.equals("0", status)) {
            return 0;
        } else if (TextUtils.equals("1", status)) {
            return 20;
        } else {
            return TextUtils.equals("2", status) ? 10 : 0;
        }
    }

    /**
     * Builds the ext JSON for the lightweight verifyOrder from what loadExtInfo finds for this
     * order, not from call arguments, and adds fresh game info. Null or empty stored values become
     * empty strings. Unlike buildExtParams, businessInfo is inserted exactly as stored, without
     * URL encoding.
     */
    private String buildVerifyExtInfo(String orderNo) {
        Map extInfo = this.loadExtInfo(orderNo);
        String storedValue = (String)extInfo.get("");
        String storedBusinessInfo = (String)extInfo.get("businessInfo");
        String value = TextUtils.isEmpty(storedValue) ? "" : storedValue;
        String businessInfo = TextUtils.isEmpty(storedBusinessInfo) ? "" : storedBusinessInfo;
        HashMap params = new HashMap();
        params.put("", PayManagerCom.getPlatKeyStatic());
        params.put("", value);
        HashMap gameInfo = new HashMap();
        gameInfo.put("mainGameName", TextUtils.isEmpty(GameInfoManager.getInstance().getMainGameName()) ? "" : GameInfoManager.getInstance().getMainGameName());
        gameInfo.put("gameName", TextUtils.isEmpty(GameInfoManager.getInstance().getGameName()) ? "" : GameInfoManager.getInstance().getGameName());
        gameInfo.put("modelName", !TextUtils.isEmpty(GameInfoManager.getInstance().getModeName()) ? GameInfoManager.getInstance().getModeName() : "");
        gameInfo.put("modelLevel", GameInfoManager.getInstance().getModeLevel());
        params.put("", (new Gson()).toJson(gameInfo));
        params.put("", businessInfo);
        return (new Gson()).toJson(params);
    }

    /**
     * Reads the JSON saved for this order under the pay_module_ext_info tag and parses it into a
     * map. It falls back when the order number is empty, nothing is stored, or parsing throws. The
     * fallback is a map holding only businessInfo from pay_module_strong_net_biz_info, so lookups
     * of any other key return null and the caller substitutes defaults.
     */
    private Map<String, String> loadExtInfo(String orderNo) {
        String stored;
        if (!TextUtils.isEmpty(orderNo)) {
            stored = SharedPreferencesUtil.getInstance().getStringWithTag("pay_module_ext_info", orderNo, "");
            if (!TextUtils.isEmpty(stored)) {
                try {
                    // Gson parses into a raw Map, so the caller's casts to String expect the
                    // stored JSON values to be strings.
                    return (Map)(new Gson()).fromJson(stored, Map.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        stored = SharedPreferencesUtil.getInstance().getString("pay_module_strong_net_biz_info", "");
        HashMap fallback = new HashMap();
        fallback.put("businessInfo", stored);
        return fallback;
    }

    /**
     * Creates an order. When the most recent Volley request succeeded and the flag is on, the
     * order number and sign are made locally, and callback.onSuccess runs at once on the calling
     * thread with no network call. Otherwise the order is created on the server through preOrder,
     * and the reply is parsed as PayNewOrderOutV3. A null recent status takes the server path.
     */
    @Override
    public void newOrder(Context context, String productId, String productName, String extraInfo, float amount, String orderPayload, String extData, String businessInfo, PayCallback callback) {
        RequestStatusRecord.RecentStatus recentStatus = Volley.getRecentRequestInfo();
        // This path needs both a successful most recent request and the flag, whereas verifyOrder
        // checks only the flag.
        if (recentStatus != null && recentStatus.getRequestSuccess() && removeNewOrderEnabled) {
            PayLog.LogD("PayModule-IPayExperience", "最近一次请求的网络质量状态良好_在线参数配置:" + removeNewOrderEnabled + "命中验单轻量化");
            // Pay type 2 marks the lightweight flow and 1 marks the server flow. verifyOrder sets
            // the same values on its two branches.
            PayHelper.setPayType(2);
            PayNewOrderOut out = new PayNewOrderOut();
            String orderNo = genOrderNo();
            String orderSign = genOrderSign(orderNo);
            out.setOrderNo(orderNo);
            out.setOrderSign(orderSign);
            // The local path checks for a null callback, while the server path hands the callback
            // to PayHttp as it is.
            if (callback != null) {
                callback.onSuccess(out);
            }
        } else {
            PayLog.LogD("PayModule-IPayExperience", "最近一次请求的网络质量状态不佳_在线参数配置:" + removeNewOrderEnabled + "");
            PayHelper.setPayType(1);
            Map params = new HashMap();
            // amount is the float passed in. prodNum is sent here as the string "1", while
            // upPayStatus sends the integer 1.
            params.put("amount", amount);
            params.put("", "3.0");
            params.put("", buildAppInfoJson());
            params.put("currency", "");
            if (AppType.SDK.equals(AppContext.getAppType())) {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
            } else {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
            }

            params.put("deviceId", AppContext.getDeviceId(false));
            // Ext params carry extData and businessInfo from the arguments, whereas the
            // lightweight verifyOrder rebuilds them from stored ext info.
            params.put("", buildExtParams(extData, businessInfo));
            params.put("", orderPayload);
            params.put("pkg", AppContext.curApp().getPackageName());
            params.put("prodId", productId);
            params.put("prodName", productName);
            params.put("prodNum", "1");
            params.put("regionCode", DevicesUtils.getOsCountryCode(AppContext.curApp()));
            params.put("userId", PayHelper.getUserId(context));
            params.put("userInfo", buildUserInfoJson());
            PayLog.LogD("PayModule-PayManagerCom", "newOrder params : " + params);
            PayHttp.postEcode(params, PayHelper.getPayHostBasedOnConfig(), "/PayServer/api/v3/order/preOrder", (new TypeToken<PayNewOrderOutV3>() {
            }).getType(), "3.0", "", callback);
        }

    }

    /**
     * Queries the status of one or more orders given as a comma-separated string. Empty or null
     * input fails at once with PARAM_ERR through callback.onFailed, so callback must be non-null
     * in that case.
     */
    @Override
    public void qryPayStatus(String orderNos, int retryCount, PayCallback callback) {
        PayLog.LogD("PayModule-PayManagerCom", "COMPayUtil---qryPayStatus");
        if (TextUtils.isEmpty(orderNos)) {
            ErrorCode errorCode = ErrorCode.PARAM_ERR;
            callback.onFailed(errorCode.code, errorCode.msg);
        } else {
            Map params = new HashMap();
            if (AppType.SDK.equals(AppContext.getAppType())) {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
            } else {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
            }

            params.put("", PayManagerCom.getInstance().getPayChannel(""));
            params.put("pkg", AppContext.curApp().getPackageName());
            String[] orderNoList = new String[0];
            if (!TextUtils.isEmpty(orderNos)) {
                // For example "A1,B2" becomes ["A1", "B2"]. split drops trailing empty strings, so
                // "A1," gives just ["A1"].
                orderNoList = orderNos.split(",");
            }

            params.put("orderNos", orderNoList);
            PayLog.LogD("PayModule-PayManagerCom", "qryPayStatus params = " + params + ",retryCount " + retryCount);
            // A positive retryCount hands the query to PayDelayRequester together with that count.
            // Zero or a negative count sends one immediate JSON post through PayHttp.
            if (retryCount > 0) {
                PayDelayRequester.getInstance().postDelayQuery(params, PayHelper.getPayHostBasedOnConfig(), "/PayServer/api/v3/order/list/queryOrderInfoListByOrderNos", (new TypeToken<PayOrderInfoListOutV3>() {
                }).getType(), "3.0", "apiver", retryCount, callback);
            } else {
                PayHttp.postJsonEcode(params, PayHelper.getPayHostBasedOnConfig(), "/PayServer/api/v3/order/list/queryOrderInfoListByOrderNos", (new TypeToken<PayOrderInfoListOutV3>() {
                }).getType(), callback);
            }
        }
    }

    @Override
    public void queryFixOrder(Context context, PayCallback<PayQryFixOrderOut> callback) {
    }

    /**
     * Asks the server for the user's pending orders, identified by app id, device id and user id.
     * The reply is parsed as PayQryPendingOrderOutV3 and passed to callback unchanged.
     */
    @Override
    public void queryPendingOrder(Context context, PayCallback<PayQryPendingOrderOutV3> callback) {
        PayLog.LogD("PayModule-PayManagerCom", "COMPayUtil---queryPendingOrder");
        Map params = new HashMap();
        if (AppType.SDK.equals(AppContext.getAppType())) {
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
        } else {
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
        }

        params.put("deviceId", DevicesUtils.getDeviceId(false));
        params.put("userId", PayHelper.getUserId(context));
        PayLog.LogD("PayModule-PayManagerCom", "queryPendingOrder params = " + params);
        PayHttp.postEcode(params, PayHelper.getPayHostBasedOnConfig(), "/PayServer/api/v3/order/list/pending", (new TypeToken<PayQryPendingOrderOutV3>() {
        }).getType(), "3.0", "", callback);
    }

    @Override
    public void queryRefundProduct(Context context, PayCallback<PayQryRefundProductOut> callback) {
    }

    /**
     * Reports the client-side pay result for an order to payResult. payResult is mapped by
     * toPayStatus, and the product's type from PayManagerCom is mapped by toProductType. The
     * request goes through PayDelayRequester.postDelay with the fixed value 10 as its numeric
     * argument. getMainAct must return an Activity, otherwise the cast throws ClassCastException
     * before anything is sent.
     */
    @Override
    public void upPayStatus(String orderNo, String productId, String payResult, String payInfo, int failCode, String failResult, String extraInfo, float amount, String currency, String extraData, int extraFlag, PayCallback<NetResultBean> callback) {
        PayLog.LogD("PayModule-PayManagerCom", "COMPayUtil---upResendResult");
        Map params = new HashMap();
        params.put("amount", amount);
        params.put("", "3.0");
        params.put("currency", currency);
        if (AppType.SDK.equals(AppContext.getAppType())) {
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
        } else {
            params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
        }

        params.put("orderNo", orderNo);
        params.put("payStatus", toPayStatus(payResult));
        params.put("prodNum", 1);
        params.put("prodType", toProductType(PayManagerCom.getInstance().getProductType(productId)));
        params.put("", buildAppInfoJson());
        params.put("userInfo", buildUserInfoJson());
        // A failCode of -1 means there is no code, so the key is left out. failResult is always
        // put in the map, even when null.
        if (failCode != -1) {
            params.put("failCode", failCode);
        }

        params.put("failResult", failResult);
        PayLog.LogD("PayModule-PayManagerCom", "upSendStatus params = " + params);
        ((Activity)AppContext.getInstance().getMainAct()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayDelayRequester.getInstance().postDelay(params, PayHelper.getPayHostBasedOnConfig(), "/PayServer/api/v3/order/payResult", (new TypeToken<NetResultBean>() {
                }).getType(), "3.0", "", 10, callback);
            }
        });
    }

    @Override
    public void upResendResult(String orderNo, String extraInfo, String extraData, PayCallback<NetResultBean> callback) {
        // Resent orders are marked with ship status 10, the same value upSendStatus uses.
        this.updateShipStatus(orderNo, 10, callback);
    }

    @Override
    public void upSendStatus(String orderNo, String extraInfo, String extraData, String extraDetail, String extraNote, PayCallback<NetResultBean> callback) {
        PayLog.LogD("PayModule-PayManagerCom", "COMPayUtil---upSendStatus");
        this.updateShipStatus(orderNo, 10, callback);
    }

    @Override
    public void upyRefundProductResult(String orderNo, PayCallback<NetResultBean> callback) {
        PayLog.LogD("PayModule-PayManagerCom", "COMPayUtil---upyRefundProductResult");
        // Refund reports use ship status 12 instead of 10.
        this.updateShipStatus(orderNo, 12, callback);
    }

    /**
     * Verifies a completed purchase with the server, with the branch chosen only by
     * removeNewOrderEnabled. With the flag on, it posts a full order record to purchaseOrder,
     * including price, name, app, user and stored ext info. With the flag off, it posts a shorter
     * record to verifyOrder. Both branches send the receipt through buildThirdInfo and forward
     * success or failure to callback when it is non-null.
     */
    @Override
    public void verifyOrder(String extraInfo, String orderNo, String thirdOrderNo, String productId, int productType, String receipt, int productNum, String thirdUserId, OrderCallback<PayVerifyOrderNoResponse> callback) {
        if (removeNewOrderEnabled) {
            PayHelper.setPayType(2);
            Map params = new HashMap();
            params.put("", "3.0");
            params.put("prodId", productId);
            params.put("currency", "");
            params.put("prodNum", productNum);
            params.put("prodType", toProductType(productType));
            // payStatus is sent as 20, the same value toPayStatus gives for "1".
            params.put("payStatus", 20);
            params.put("orderNo", orderNo);
            // The one order number is sent as both orderNo and linkedOrderNo.
            params.put("linkedOrderNo", orderNo);
            params.put("thirdOrderNo", thirdOrderNo);
            params.put("pkg", AppContext.curApp().getPackageName());
            params.put("deviceId", AppContext.getDeviceId(false));
            params.put("userId", PayHelper.getUserId(AppContext.curApp()));
            // Price and product name come from PayManagerCom's product data for productId, not
            // from the arguments.
            params.put("amount", PayManagerCom.getInstance().getProductPrice(productId));
            params.put("", PayManagerCom.getInstance().getPayChannel(productId));
            params.put("prodName", PayManagerCom.getInstance().getProductName(productId));
            if (AppType.SDK.equals(AppContext.getAppType())) {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
            } else {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
            }

            params.put("", buildAppInfoJson());
            params.put("userInfo", buildUserInfoJson());
            // Ext info is rebuilt from the data stored for this order number; see loadExtInfo.
            params.put("", this.buildVerifyExtInfo(orderNo));
            params.put("thirdInfo", buildThirdInfo(productId, receipt, thirdUserId));
            PayLog.LogD("PayModule-IPayExperience", "verifyOrder params = " + params);
            (new PayVerifyRequest()).request(PayHelper.getPayHostBasedOnConfig(), "/PayServer/api/v3/order/purchaseOrder", params, new OrderCallback<PayVerifyOrderNoResponse>() {
                // The wrapper only logs and forwards the result, so a null callback means the
                // result is dropped after logging.
                @Override
                public void onOrderSuccess(PayVerifyOrderNoResponse response) {
                    PayLog.LogD("PayModule-IPayExperience", "verifyOrder onOrderSuccess--- code = " + response.getCode() + ", msg = " + response.getMsg());
                    if (callback != null) {
                        callback.onOrderSuccess(response);
                    }

                }

                @Override
                public void onOrderFailed(String code, String errorMsg) {
                    PayLog.LogD("PayModule-IPayExperience", "verifyOrder onOrderFailed--- code = " + code + ", errorMsg = " + errorMsg);
                    if (callback != null) {
                        callback.onOrderFailed(code, errorMsg);
                    }

                }
            });
        } else {
            PayHelper.setPayType(1);
            Map params = new HashMap();
            // Amount is looked up from PayManagerCom by productId, as on the lightweight branch.
            params.put("amount", PayManagerCom.getInstance().getProductPrice(productId));
            params.put("", "3.0");
            params.put("currency", "");
            if (AppType.SDK.equals(AppContext.getAppType())) {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
            } else {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
            }

            params.put("linkedOrderNo", orderNo);
            params.put("orderNo", orderNo);
            params.put("", PayManagerCom.getInstance().getPayChannel(productId));
            params.put("pkg", AppContext.curApp().getPackageName());
            params.put("prodNum", productNum);
            params.put("prodType", toProductType(productType));
            // This branch sends the product as productId, while the lightweight branch sends it as
            // prodId.
            params.put("productId", productId);
            params.put("thirdInfo", buildThirdInfo(productId, receipt, thirdUserId));
            params.put("thirdOrderNo", thirdOrderNo);
            PayLog.LogD("PayModule-PayManagerCom", "verifyOrder params = " + params);
            (new PayVerifyRequest()).request(PayHelper.getPayHostBasedOnConfig(), "/PayServer/api/v3/order/verifyOrder", params, new OrderCallback<PayVerifyOrderNoResponse>() {
                @Override
                public void onOrderSuccess(PayVerifyOrderNoResponse response) {
                    PayLog.LogD("PayModule-PayManagerCom", "verifyOrder onOrderSuccess--- code = " + response.getCode() + ", msg = " + response.getMsg());
                    if (callback != null) {
                        callback.onOrderSuccess(response);
                    }

                }

                @Override
                public void onOrderFailed(String code, String errorMsg) {
                    // Failure codes and messages are passed on unchanged, with no retry at this
                    // level.
                    PayLog.LogD("PayModule-PayManagerCom", "verifyOrder onOrderFailed--- code = " + code + ", errorMsg = " + errorMsg);
                    if (callback != null) {
                        callback.onOrderFailed(code, errorMsg);
                    }

                }
            });
        }

    }

}
