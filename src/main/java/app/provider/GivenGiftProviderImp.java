/*
 * Queries a pay server for gifts granted to this device and reports which gift orders were handed
 * out. Both requests send the app identifier and device id, pick their host through baseUrl, and
 * also feed GiftStatistics. getQryGivenGift always answers a non-null callback. The answer is an
 * empty list when the online switch given_gift is not 1, when a query already succeeded, or when
 * the request fails. queried is what limits successful queries to one per instance.
 * upSendGivenGiftResult takes a comma-joined list of order numbers.
 */
package app.provider;

import android.text.TextUtils;

import com.common.common.AppContext;
import com.common.common.AppEventManager;
import com.common.common.AppType;
import com.common.common.AdsConfig;
import com.common.common.givengift.bean.GivenGift;
import com.common.common.givengift.bean.GivenGiftData;
import com.common.common.givengift.bean.PayQryGivenGiftOut;
import com.common.common.givengift.bean.UpGivenGiftResult;
import com.common.common.net.NetCallback;
import com.common.common.utils.AppIdUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.Logger2;
import com.common.common.utils.ObjectUtil;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;
import com.google.gson.reflect.TypeToken;

import crypto.StringDecryptor;
import giftstats.GiftStatistics;
import network.RequestHelper;
import net.elrarix.ResponseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GivenGiftProviderImp implements GivenGiftProvider {
    private boolean queried = false;
    private String logTag = "GivenGiftProviderImp";
    private static String giftConfigKey = "given_gift";
    private static String upSendPath = "/PayServer/givenGift/upSendGivenGiftResult";
    private static String qryPath = "/PayServer/givenGift/qryGivenGift";

    /**
     * The online parameter enable_remove_new_order picks the host, falling back to the
     * enableRemoveNewOrder ads constant and then 0. Only the value 1 selects the first host;
     * anything else selects the second. It is read on every request, so a changed online value
     * takes effect on the next call.
     */
    private String baseUrl(){
        int enable_remove_new_order =
                ObjectUtil.ObjectToIntDef(
                        AppEventManager.getOnlineConfigParams("enable_remove_new_order"),
                        AdsConfig.getAdsContantValueInt("enableRemoveNewOrder", 0));
        if (enable_remove_new_order == 1){
            return  "https://payverify.gamepay.example:8640";
        }else {
            return  "https://pay.gamepay.example:8609";
        }
    }

    @Override
    public void getQryGivenGift(GetGivenGiftCallback givenGiftCallback) {
        boolean haveGivenGift =
                ObjectUtil.ObjectToIntDef(AppEventManager.getOnlineConfigParams(giftConfigKey), 0) == 1;

        Logger2.LogD(logTag, "getQryGivenGift: haveGivenGift = " + haveGivenGift + ", queryGivenGift = " + queried);
        if (!queried && haveGivenGift){
            Map<String, Object> headParams = new HashMap<String, Object>();
            // SDK builds identify themselves with the app id, other app types with the app key
            // from AppContext, under the same header name.
            if (AppType.SDK.equals(AppContext.getAppType())){
                headParams.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
            }else{
                headParams.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
            }
            headParams.put("deviceId", DevicesUtils.getDeviceId(false));

            RequestHelper.requestData(headParams, baseUrl() + qryPath,
                    1,
                    new TypeToken<PayQryGivenGiftOut>(){}.getType(),
                    new  NetCallback<PayQryGivenGiftOut>() {

                        // A failed request answers with an empty list and leaves queried false, so
                        // the next call queries again.
                        @Override
                        public void onFailed(String code, String errorMsg) {
                            Logger2.LogD(logTag, "getQryGivenGift---onFailed---code:" + code + ",errorMsg:" + errorMsg);
                            if (givenGiftCallback != null){
                                givenGiftCallback.onGivenGiftCallback(new ArrayList<Map<String, String>>());
                            }
                        }
                        @Override
                        public void onSuccess(PayQryGivenGiftOut out) {
                            Logger2.LogD(logTag, "getQryGivenGift---onSuccess---" +"code:" + out.getCode() + ",msg:" + out.getMsg());
                            // 整理返回的赠品列表
                            List<Map<String, String>> result = new ArrayList<Map<String, String>>();
                            GivenGiftData data = out.getData();
                            if (data != null && data.getGiftList() != null){
                                for (GivenGift gift : data.getGiftList()) {
                                    Map<String, String> item = new HashMap<String, String>();
                                    item.put("orderNo", gift.getId());
                                    item.put("prodId", gift.getProdId());
                                    item.put("quantity", "" + gift.getProdNum());
                                    result.add(item);
                                }
                            }

                            //请求赠品统计
                            GiftStatistics.queryGivenGiftStatistic(result);
                            if (givenGiftCallback != null){
                                // queried is set only when a callback exists, so a successful
                                // query without a callback does not block a later one.
                                queried = true;
                                Logger2.LogD(logTag, "getQryGivenGift result = " + result);
                                givenGiftCallback.onGivenGiftCallback(result);
                            }
                        }
                    });
        }else {
            if (givenGiftCallback != null){
                givenGiftCallback.onGivenGiftCallback(new ArrayList<Map<String, String>>());
            }
        }
    }

    @Override
    public void upSendGivenGiftResult(String orderNos) {
        Logger2.LogD(logTag, "upSendGivenGiftResult: orderNO:" + orderNos);
        // Empty or null input is logged and nothing is sent, not even statistics.
        if (TextUtils.isEmpty(orderNos)){
            Logger2.LogE(logTag, "upSendGivenGiftResult: empty orderNo !");
            return;
        }
        //发送赠品统计
        GiftStatistics.sendGivenGiftResultStatistic(orderNos);

        Map<String, Object> headParams = new HashMap<String, Object>();
        if (AppType.SDK.equals(AppContext.getAppType())){
            headParams.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
        }else{
            headParams.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
        }
        headParams.put("deviceId", DevicesUtils.getDeviceId(false));
        //给服务器发送领取赠品结果
        List<UpGivenGiftResult> bodyDatas = new ArrayList<UpGivenGiftResult>();
        // split drops trailing empty pieces but keeps leading and inner ones: a,b, gives a and b,
        // while ,a gives an empty id and a.
        String[] orderNoArr = orderNos.split(",");
        for (String id : orderNoArr){
            UpGivenGiftResult result = new UpGivenGiftResult();
            result.setId(id);
            bodyDatas.add(result);
        }
        // The id list travels in the same parameter map as the app identifier and device id.
        headParams.put("upSendGiftResList", bodyDatas);

        RequestHelper.requestData(headParams, baseUrl() + upSendPath,
                1,
                new TypeToken<ResponseResult>(){}.getType(),
                new  NetCallback<ResponseResult>() {

                    // The outcome is only logged; there is no retry and no caller notification.
                    @Override
                    public void onFailed(String code, String errorMsg) {
                        Logger2.LogD(logTag, "upSendGivenGiftResult---onFailed---code:" + code + ",errorMsg:" + errorMsg);
                    }
                    @Override
                    public void onSuccess(ResponseResult out) {
                        Logger2.LogD(logTag, "upSendGivenGiftResult---onSuccess---" + "code:" + out.getCode() + ",msg:" + out.getMsg());
                    }
                });
    }
}
