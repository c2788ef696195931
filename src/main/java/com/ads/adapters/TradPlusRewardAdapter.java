/*
 * Loads and shows rewarded video through the TradPlus SDK, relaying its callbacks to the
 * full-screen base class. startRequestAd checks a request gate and splits the config into an app
 * key and a placement id. Once TradPlusPlacementManager reports the SDK ready, it builds a
 * TPReward, attaches the listener, reports the request and loads. The ad source name decides
 * whether request data is reported. Each impression works out a per-impression revenue and passes
 * it to reportAdRevenue. onFinishClearCache releases the ad so the next request starts fresh.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.report.BiddingReporter;
import com.jh.utils.AppPurchaseReporter;
import com.jh.utils.AppPurchaseReporter.PurchaseData;
import com.jh.utils.LogUtils;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

public class TradPlusRewardAdapter extends BaseFullScreenAd {
    public static final int ADPLAT_ID = 744;
    private TPReward  tpReward;
    private String mPid;
    private String childPlacementId;

    public TradPlusRewardAdapter(Context context, config.AdPlatConfig4 adPlatConfig4, config.AdPlatConfig adPlatConfig,
                                 listener.AdEventCallback adEventCallback) {
        super(context, adPlatConfig4, adPlatConfig, adEventCallback);
    }

    private static final String TAG = "------Tradplus Video ";
    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    protected int getMediationType() {
        return 6;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return tpReward != null && tpReward.isReady();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The gate is checked before any config parsing or SDK init.
        if (!TradPlusPlacementManager.getInstance().canRequestTradPlusAds()){
            log(" Android 15 以上 不请求 tp 广告");
            return false;
        }
        // Needs at least two values, app key then placement id: "k1,p9" gives appkey k1 and pid
        // p9, and any further values are ignored.
        String[] adid = adPlatConfig.adIdVals.split(",");
        if (adid.length < 2){
            return false;
        }
        String appkey = adid[0];
        String pid = adid[1];
        log("appkey : " + appkey);
        log("pid : " + pid);
        mPid = pid;
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()){
            return false ;
        }

        // Returns true once init is started; the load result arrives later through the listener
        // attached below.
        TradPlusPlacementManager.getInstance().initSDK(ctx, appkey, new BaseSdkAdapter.AdapterInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("start load");
                tpReward = new TPReward((Activity) ctx, pid);
                tpReward.setAdListener(new RewardAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo adInfo) {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        // A load callback without ad info is treated as a failure with an empty
                        // message.
                        if(adInfo == null){
                            notifyRequestAdFail("");
                            return;
                        }
                        log(" onAdLoaded " +
                                "adSourceName " + adInfo.adSourceName +
                                " adSourceId " + adInfo.adSourceId +
                                " ecpm " + adInfo.ecpm +
                                " isBiddingNetwork " + adInfo.isBiddingNetwork +
                                " networkType " + adInfo.networkType);
                        // Kept so that startShowAd can save bidding prices under the filling
                        // source's placement.
                        childPlacementId = TradPlusPlacementManager.getInstance().getTpPlacementId(adInfo,adzConfig.adzType);
                        setWFPlatformId(adInfo.adSourceName);
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onAdImpression(TPAdInfo adInfo) {
                        log(" onAdImpression");
                        notifyVideoStarted();
                        // The ecpm string is a per-thousand price, converted with a 0.0 default,
                        // so "2.5" yields 0.0025 per impression.
                        double ecpm = com.common.common.utils.ObjectUtil.ObjectToDoubleDef(adInfo.ecpm, 0.0)/1000.0;
                        // The negated test also catches NaN; for that, zero or a negative value,
                        // the adapter's own ad price is used instead.
                        if(!(ecpm > 0)){
                            ecpm = getAdPrice();
                        }
                        reportAdRevenue(adInfo, ecpm);
                    }

                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String errmsg = " onAdLoadFailed 请求失败 code:"+tpAdError.getErrorCode() + " msg "+tpAdError.getErrorMsg();
                        log(errmsg);
                        // A failed load still counts as a request and is reported before the
                        // failure is passed on.
                        reportRequestAd();
                        notifyRequestAdFail(errmsg);
                    }

                    @Override
                    public void onAdReward(TPAdInfo adInfo) {
                        log(" onAdRewarded");
                        // The reward is notified before completion.
                        notifyVideoRewarded("");
                        notifyVideoCompleted();
                    }

                    @Override
                    public void onAdClosed(TPAdInfo adInfo) {
                        log(" onAdClosed");
                        notifyCloseVideoAd();
                    }

                    @Override
                    public void onAdVideoStart(TPAdInfo adInfo) {
                        log(" onAdVideoStart");
                    }

                    @Override
                    public void onAdVideoEnd(TPAdInfo adInfo) {
                        log(" onAdVideoEnd");
                    }

                    @Override
                    public void onAdClicked(TPAdInfo adInfo) {
                        log(" onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdVideoError(TPAdInfo adInfo, TPAdError tpAdError) {
                        log(" onAdVideoError");
                        notifyShowAdError(tpAdError.getErrorCode(),tpAdError.getErrorMsg());
                    }
                });
                // The request and rotation time are recorded after the listener is attached and
                // just before loading, so no load callback is missed.
                reportUnionRequest();
                setRotaRequestTime();
                tpReward.loadAd();
            }

            @Override
            public void onInitFail(Object o) {

            }
        });

        return true;
    }

    /**
     * Only these two source names enable data reporting and send a request report; any other
     * source turns data reporting off.
     */
    private void setWFPlatformId(String adSourceName) {
        if (TextUtils.equals(adSourceName,"Adx") || TextUtils.equals(adSourceName,"Advalue")){
            canReportData = true;
            reportRequestAd();
        }else {
            canReportData = false;
        }
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        // Prices are saved under childPlacementId before the show. Readiness is checked again on
        // the UI thread, where showAd runs.
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        BiddingReporter.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(),
                getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpReward != null && tpReward.isReady()) {
                    tpReward.showAd((Activity) ctx, "");
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroying and nulling the ad makes isLoaded false until the next request builds a new
        // one.
        if (tpReward != null) {
            tpReward.onDestroy();
            tpReward = null;
        }
    }

    /**
     * Does nothing unless ad info is present and ecpm is positive. The purchase report goes out
     * for every source. The price report then branches on the source name, and the union price
     * report follows in every case, including the source that skips the price report.
     */
    public void reportAdRevenue(TPAdInfo tpAdInfo,double ecpm){
        if(tpAdInfo != null && ecpm > 0) {
            String adSourceName = tpAdInfo.adSourceName;
            String revenueprecision = tpAdInfo.ecpmPrecision;

            PurchaseData purchaseData1 = new PurchaseData(ecpm, adPlatConfig.platId, adzConfig.adzCode, adSourceName);
            purchaseData1.setPrecisionTypeStr(revenueprecision);
            purchaseData1.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId, adzConfig.rotaId);
            purchaseData1.setSecond_price_max(getMaxSecondPrice());
            purchaseData1.setSecond_price_backup(getMaxSecondPriceBackUp());
            AppPurchaseReporter.getInstance().reportTradplusAppPurchase(purchaseData1);

            // Per-million value: an ecpm of 0.0025 gives 2500.0 before conversion to a string.
            String adPrice = com.common.common.utils.ObjectUtil.ObjectToString(1000 * 1000 * ecpm);
            if (TextUtils.equals(adSourceName, "Adx") || TextUtils.equals(adSourceName, "Advalue")) {
                reportAdvPrice(adPrice, 1);
            } else if (TextUtils.equals(adSourceName, "Max")) {
                // Max 渠道不在此上报价格
            } else {
                // Other sources report through BiddingReporter, keyed by their own placement id
                // together with the adapter's mPid.
                String firstPid = TradPlusPlacementManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                BiddingReporter.getInstance().reportPrice(firstPid, adPrice, mPid);
            }
            reportUnionAdvPrice(adPrice);
        }
    }
}
