/*
 * Loads a TradPlus rewarded video on the client, prices it from the loaded ad's eCPM, and reports
 * shows and revenue. startRequestAd reads the app key and placement id from adIdVals and starts
 * the SDK. Once the SDK is ready, it either starts a fresh TPReward load or reuses an ad parked in
 * the shared TradplusAdCache. The cache key is the placement id plus "_" plus
 * getPlatAdzCodeAdzTypeKey(). requestC2STimeOut parks a load that outlived its timeout under that
 * key, so a later instance with the same key can adopt it through useCachedMaterial. notifyAdLoad
 * turns the ad info into a price and reporting flags, and rewardAdListener routes load, show,
 * click, reward and revenue events to the base class.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.ObjectUtil;
import com.jh.report.BiddingReporter;
import com.jh.utils.AppPurchaseReporter;
import com.jh.utils.LogUtils;
import com.jh.utils.MaxPidManager;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.HashMap;

import config.AdPlatConfig;
import config.AdPlatConfig4;
import config.VirIdConfig;
import listener.AdEventCallback;

public class TradplusC2sRewardVideoAdapter extends BaseFullScreenAd{

    public static final int ADPLAT_C2S_ID = 284;
    /**
     * The SDK ad object; loadAd creates it or useCachedMaterial takes it from the cache, and it is
     * handed to the cache on timeout or destroyed in onFinishClearCache.
     */
    private TPReward tpReward;
    private final static String TAG = "------Tradplus C2S Video ";
    /**
     * Set only when loadAd starts a real SDK load; requestC2STimeOut parks the ad only when this
     * is true, so an ad this instance adopted from the cache is not parked again.
     */
    private boolean isStartLoad = false;
    /**
     * Marks that the ad came from the cache, which makes onAdImpression send the timeout-show
     * event.
     */
    private boolean isCacheInstance;
    private String mPid;
    /**
     * Empty until getFloorPrice raises a price to the floor for network id "1" or "2"; after that
     * it holds that id.
     */
    private String adNetWorkName = "";
    private String childPlacementId;
    private VirIdConfig mVirIds;
    /**
     * Extra report fields filled by setBidPlatformId from the virtual id config;
     * getExtraReportParameter returns this same map.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public TradplusC2sRewardVideoAdapter(Context ctx, AdPlatConfig4 zAdConfig, AdPlatConfig platConfig, AdEventCallback listener){
        super(ctx,zAdConfig,platConfig,listener);
    }

    @Override
    protected int getMediationType() {
        return 6;
    }

    private void log(String msg){
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpReward != null){
            // onDestroy releases the SDK ad, and dropping the reference makes isLoaded false.
            tpReward.onDestroy();
            tpReward = null;
        }
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds ");
        String adIdVals = adPlatConfig.adIdVals;
        String[] adzArr = adIdVals.split(",");

        if (adzArr.length < 2) return false;

        String pid = adzArr[1];
        log("pid : " + pid);

        if (TextUtils.isEmpty(pid))return false;

        // Uses the same key form as requestC2STimeOut and startRequestAd, so all three work on one
        // cache entry.
        String key = pid + "_" + getPlatAdzCodeAdzTypeKey();
        CachedTradplusAd cachedTradplusAd = TradplusAdCache.getTradplusAds(key);
        if (cachedTradplusAd == null)return false;

        // True only when an entry exists and its isLoadAds() is false; a missing pid or a missing
        // entry gives false.
        return  !cachedTradplusAd.isLoadAds();
    }

    @Override
    public boolean isLoaded() {
        return tpReward != null && tpReward.isReady();
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " tpReward " + tpReward);
        if (isStartLoad && tpReward != null){
            // Only an ad whose load this instance started is parked, together with the rotation
            // start time, so the instance that adopts it can keep that time.
            String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            CachedTradplusAd cachedTradplusAd = new CachedTradplusAd(key, tpReward);
            cachedTradplusAd.setStartRotaRequestTime(getStartRotaRequestTime());
            TradplusAdCache.putTradplusAds(key, cachedTradplusAd);
        }
    }

    @Override
    public boolean startRequestAd() {

        // When TradPlusPlacementManager forbids TradPlus requests, nothing is loaded and false is
        // returned.
        if (!TradPlusPlacementManager.getInstance().canRequestTradPlusAds()){
            log(" Android 15 以上 不请求 tp 广告");
            return false;
        }

        if((ctx == null)||((Activity)ctx).isFinishing()){
            return false;

        }

        String adIdVals = adPlatConfig.adIdVals;
        String[] adzArr = adIdVals.split(",");
        // adIdVals must hold at least "appkey,pid"; any further parts are ignored.
        if (adzArr.length < 2) return false;
        String appkey = adzArr[0];
        String pid = adzArr[1];
        log("appkey : " + appkey);
        log("pid : " + pid);
        mPid = pid;

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pid))return false;


        // The outcome is known only in the callback, so true is returned once init has started;
        // onInitFail does nothing, so a failed init reports no request failure.
        TradPlusPlacementManager.getInstance().initSDK(ctx, appkey, new SdkInitManager.AdapterInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                if((ctx ==null)||((Activity)ctx).isFinishing())return;
                // A callback that arrives after the timeout does nothing, so no load starts once
                // the timeout has been handled.
                if(isTimeOut) return;

                log("onInitSucceed");


                String key = pid + "_" + getPlatAdzCodeAdzTypeKey();
                CachedTradplusAd cachedTradplusAd = TradplusAdCache.getTradplusAds(key);
                // With no entry a new load starts. An entry whose isLoadAds() is true and which
                // holds a TPReward is adopted. Any other entry leaves this request idle until it
                // times out.
                if (cachedTradplusAd == null){
                    loadAd();
                }else {
                    //仍在加载中或没有可用缓存时不重新请求，只等待超时
                    if (cachedTradplusAd.isLoadAds()){
                        if (cachedTradplusAd.getTpReward() != null){ //存在缓存，直接使用
                            useCachedMaterial(key, cachedTradplusAd);
                        }
                    }
                }
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
        return true;

    }

    private void loadAd() {
        log("start load");
        // Set before the load so requestC2STimeOut can park this ad even if no load callback has
        // arrived yet.
        isStartLoad = true;
        tpReward = new TPReward(ctx, mPid);
        // The listener is set before loadAd so the load result reaches this adapter.
        tpReward.setAdListener(rewardAdListener);
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
        tpReward.loadAd();
    }


    private double getChildPrice(TPAdInfo tpAdInfo){
        double price = 0d;
        // Only ads from network id "2" have a recorded child price, looked up by their TradPlus
        // placement and this pid; any other network gives 0.
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)){
            String childAdzCode = TradPlusPlacementManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            price = BiddingReporter.getInstance().getChildPrice(childAdzCode, mPid);
        }

        return price;
    }

    private double getFloorPrice(String adNetworkRitId, double price){
        // Called only when the price is at or below the floor. For network ids "1" and "2" it
        // reports the filled value and returns floorPrice instead; other networks keep their own
        // price.
        if ("2".equalsIgnoreCase(adNetworkRitId) || "1".equalsIgnoreCase(adNetworkRitId)){
            reportFilledValueEvent(adNetworkRitId, childPlacementId, price);
            adNetWorkName = adNetworkRitId;
            return floorPrice;

        }


        return price;
    }

    private void notifyAdLoad(TPAdInfo tpAdInfo){
        if (tpAdInfo == null){
            // With no ad info there is nothing to price, so the load counts as failed with an
            // empty message.
            notifyRequestAdFail("");
            return;
        }

        log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId
        + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork
        );

        // The child placement id is kept for the bidding save in startShowAd and also selects the
        // virtual ids used by setBidPlatformId.
        childPlacementId = TradPlusPlacementManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);

        mVirIds = MaxPidManager.getInstance().getTpVirIdsByUnionId(childPlacementId, mPid);

        // The eCPM, or the child price when that is higher, is divided by 1000 to give a
        // per-impression price; an eCPM of 5 with a child price of 3 gives 5 / 1000 = 0.005. Only
        // a price at or below floorPrice goes through getFloorPrice.
        double price_double = Math.max(ObjectUtil.ObjectToDoubleDef(tpAdInfo.ecpm, 0), getChildPrice(tpAdInfo)) / 1000f;
        if (price_double  <= floorPrice){
            price_double = getFloorPrice(tpAdInfo.adNetworkId, price_double);
        }
        // Sets the reporting flags from the ad source name before the success is reported.
        setBidPlatformId(tpAdInfo.adSourceName);

        notifyRequestAdSuccess(price_double);
        reportUnionBidRequestSuccess(price_double);

    }

    private void setBidPlatformId(String adSourceName){
        // "Adx" and "Advalue" ads use data reporting. Every other source turns data reporting off
        // and uses bidding reporting only when virtual ids exist with bidding equal to 1; in that
        // case it also copies those ids into extraReportParameter. With no virtual ids the map is
        // left as it was.
        if (TextUtils.equals(adSourceName, "Adx") || TextUtils.equals(adSourceName, "Advalue")){
            canReportData = true;
        }else {
            canReportData = false;

            if (mVirIds == null){
                canReportBidding = false;
            }else {
                if (mVirIds.bidding == 1){
                    canReportBidding = true;
                }else {
                    canReportBidding = false;
                }

                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        }
    }

    private void useCachedMaterial(String key, CachedTradplusAd cachedTradplusAd){
        log("存在缓存，直接使用");

        isCacheInstance = true;
        // The entry is removed first, so no other instance can adopt the same TPReward.
        TradplusAdCache.removeTradplusAds(key);
        setStartRotaRequestTime(cachedTradplusAd.getStartRotaRequestTime());
        tpReward = cachedTradplusAd.getTpReward();
        // The cached ad is still bound to the listener of the instance that parked it, so it is
        // rebound here before the stored ad info is replayed through notifyAdLoad.
        tpReward.setAdListener(rewardAdListener);
        notifyAdLoad(cachedTradplusAd.getAdInfo());
    }

    @Override
    public void startShowAd() {
        // The bidding price is saved under the child placement before showing, and the show runs
        // on the UI thread only if the ad is still ready.
        log(" showAd ");

        //保存竞价结果
        BiddingReporter.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (tpReward != null && tpReward.isReady()){
                            tpReward.showAd(((Activity) ctx), "");
                        }
                    }}
        );

    }


    RewardAdListener rewardAdListener = new RewardAdListener() {

        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            log(" onAdLoaded ");
            notifyAdLoad(tpAdInfo);
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
            String error =  " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
            log(error);
            notifyRequestAdFail(error);
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            log(" onAdClosed");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            log(" onAdVideoError");
            notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            log(" onAdImpression");
            notifyVideoStarted();

            if (isCacheInstance){
                // Only ads adopted from the cache send this event on impression.
                adsOnAdTimeOutShowNewEvent(200);
            }

            // The impression eCPM is divided by 1000; a value that is not above zero falls back to
            // the price set at load.
            double price_double = ObjectUtil.ObjectToDoubleDef(tpAdInfo.ecpm, 0) / 1000f;
            if (!(price_double > 0d)){
                price_double = getAdPrice();
            }

            reportAdRevenue(tpAdInfo, price_double);
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            log(" onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdReward(TPAdInfo tpAdInfo) {
            log(" onAdRewarded");
            // Here the reward is reported before completion.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }
    };

    public void reportAdRevenue(TPAdInfo tpAdInfo, double price_double) {
        // Nothing is reported without ad info or a price above zero.
        if (tpAdInfo == null) {
            return;
        }
        if (!(price_double > 0d)) return;

        String adNetWorkPlace = tpAdInfo.adSourceName;

        AppPurchaseReporter.PurchaseData purchaseData = new AppPurchaseReporter.PurchaseData(price_double, adPlatConfig.platId,
                adzConfig.adzCode, adNetWorkPlace);
        purchaseData.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
		purchaseData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        purchaseData.setSecond_price_max(getMaxSecondPrice());
        purchaseData.setSecond_price_backup(getMaxSecondPriceBackUp());
        AppPurchaseReporter.getInstance().reportTradplusAppPurchase(purchaseData);

        String childAdzCode = "";

        // The per-impression price is scaled by 1,000,000 before reporting, so 0.25 becomes
        // 250000.
        String price = ObjectUtil.ObjectToString(price_double * 1000000.0);


        // "Adx" and "Advalue" revenue goes to reportAdvPrice, and "Max" revenue skips the
        // per-placement split. Every other source is reported per child placement and this pid.
        // The union report after this runs in all three cases.
        if (TextUtils.equals(adNetWorkPlace, "Adx") || TextUtils.equals(adNetWorkPlace, "Advalue")) {
            reportAdvPrice(price, 1);
        } else {
            if (!TextUtils.equals(adNetWorkPlace, "Max")) { // 非max ，才要进行分账上报
                childAdzCode = TradPlusPlacementManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                BiddingReporter.getInstance().reportPrice(childAdzCode, price, mPid);
            }

        }

        reportUnionAdvPrice(price);

    }

}
