/*
 * Loads and shows a TradPlus client-side bid interstitial and reports its price and revenue.
 * startRequestAd parses the app key and pid from adIdVals, initialises the SDK, and then either
 * starts a fresh TPInterstitial load or reuses an instance kept in TradplusAdCache under the key
 * pid plus "_" plus getPlatAdzCodeAdzTypeKey(). requestC2STimeOut puts an instance whose load has
 * started into that cache under the same key, so a later request can pick it up, and
 * isRequestingC2SInstanceAds reports whether such an entry is still loading. Both the fresh and
 * the cached path end in notifyAdLoad, which resolves the child placement, picks a bid price and
 * fills the extra report parameters; the show and impression steps then save bid prices and report
 * revenue.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import listener.AdRequestCallback;
import com.common.common.utils.ObjectUtil;
import com.jh.report.BiddingReporter;
import com.jh.utils.AppPurchaseReporter;
import com.jh.utils.LogUtils;
import com.jh.utils.MaxPidManager;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import config.AdPlatConfig;
import config.AdPlatConfig3;
import config.VirIdConfig;

import java.util.HashMap;

/**
 * 描述：Tradplus平台的实例，进行插屏广告的加载、展示和回调
 */
public class TradplusC2SInterstitialAdapter extends BaseInterstitialAdapter {

    // 平台Id
    public static final int ADPLAT_C2S_ID = 284;
    /**
     * Current interstitial, either created by loadAd or taken from the cache; destroyed and
     * dropped by onFinishClearCache.
     */
    private TPInterstitial tpInterstitial;
    private static final String TAG = "------Tradplus C2S Inter ";
    /**
     * Set when the instance came from the cache, so the impression callback also sends a
     * timeout-show event.
     */
    private boolean isCacheInstance;

    /**
     * Set only by getFloorPrice, when a price at or below the floor came from network id "2" or
     * "1"; otherwise it stays empty.
     */
    private String adNetWorkName = "";
    /**
     * Pid from the latest startRequestAd; used for the cache key, for creating the TPInterstitial
     * and in price reports.
     */
    private String mPid ;
    /**
     * Child placement resolved in notifyAdLoad; used when saving bid prices and reporting floor
     * fills.
     */
    private String childPlacementId ;
    private VirIdConfig mVirIds ;
    /**
     * Set once loadAd has begun; requestC2STimeOut caches the instance only when this is true.
     */
    private boolean isStartLoad ;

    /**
     * 构造方法
     */
    public TradplusC2SInterstitialAdapter(Context ctx, AdPlatConfig3 adPlatConfig3, AdPlatConfig config,
                                          AdRequestCallback adRequestCallback) {
        super(ctx, adPlatConfig3, config, adRequestCallback);
    }

    /**
     * Filled by setBidPlatformId for sources other than Adx and Advalue that have virtual ids, and
     * handed out by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return tpInterstitial!=null&& tpInterstitial.isReady();
    }

    @Override
    protected int getMediationType() {
        return 6;
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 2) {
            return false;
        }
        String pid = splits[1];
        log("pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // True only while a cached entry for this key is still loading; the key uses the pid
        // parsed here, which startRequestAd also keys the cache with.
        String s = pid +"_" + getPlatAdzCodeAdzTypeKey();
        CachedTradplusAd tradplusAds = TradplusAdCache.getTradplusAds(s);
        if (tradplusAds==null){
            return false;
        }else{
            return !tradplusAds.isLoadAds();
        }
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    /**
     * When the network id is "2" or "1", reports the filled value, records the network and returns
     * the floor price instead of the given one; any other network keeps its own price.
     */
    private double getFloorPrice(String adNetworkName , double price){
        if("2".equalsIgnoreCase(adNetworkName) || "1".equalsIgnoreCase(adNetworkName)){
            reportFilledValueEvent(adNetworkName,childPlacementId,price);
            adNetWorkName = adNetworkName ;
            return floorPrice;
        }
        return price;
    }

    /**
     * Only network id "2" has a child price, looked up by child placement and pid; for any other
     * network 0 means the ecpm alone decides.
     */
    private double getChildPrice(TPAdInfo adInfo) {
        String adNetworkId = adInfo.adNetworkId;
        if("2".equalsIgnoreCase(adNetworkId)){
            String clildPid = TradPlusPlacementManager.getInstance().getTpPlacementId(adInfo,adzConfig.adzType);
            return BiddingReporter.getInstance().getChildPrice(clildPid,mPid);
        }
        return 0;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad "+isStartLoad+" tpInterstitial "+tpInterstitial);
        // A load that has started but not finished in time goes into the cache under the key
        // startRequestAd checks, keeping its start time for later reporting.
        if (isStartLoad&&tpInterstitial!=null){
            String s = mPid +"_" + getPlatAdzCodeAdzTypeKey();
            CachedTradplusAd cachedTradplusAd = new CachedTradplusAd(s, tpInterstitial);
            cachedTradplusAd.setStartRotaRequestTime(getStartRotaRequestTime());
            TradplusAdCache.putTradplusAds(s,cachedTradplusAd);
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpInterstitial!=null){
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }

    @Override
    public boolean startRequestAd() {

        // Requests are refused outright whenever the placement manager disallows TradPlus ads.
        if(!TradPlusPlacementManager.getInstance().canRequestTradPlusAds()){
            log(" Android 15 以上 不请求 tp 广告");
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 2) {
            return false;
        }
        String appKey = splits[0];
        String pid = splits[1];
        log("appkey : " + appKey);
        log("pid : " + pid);
        // Saved before the emptiness check; loadAd and the cache key read it later.
        mPid = pid;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        final String finalPid = pid;
        TradPlusPlacementManager.getInstance().initSDK(ctx, appKey, new BaseSdkAdapter.AdapterInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // Init completes through a callback, so the activity and the timeout are checked
                // again here.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                if (isTimeOut) {
                    return;
                }
                log("onInitSucceed");
                String key = finalPid + "_" + getPlatAdzCodeAdzTypeKey();
                CachedTradplusAd tradplusAds = TradplusAdCache.getTradplusAds(key);
                // No cache entry means a fresh load; an entry that has finished loading and holds
                // an instance is reused; an entry still loading leaves this request without a
                // load.
                if (tradplusAds==null){
                    loadAd();
                }else if (tradplusAds.isLoadAds()&&tradplusAds.getTpInterstitial()!=null){
                    useCachedMaterial(key, tradplusAds);
                }
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
        // True means init was started, not that an ad is loading.
        return true;
    }

    private void loadAd(){
        log("start load");
        // Marking the start first lets a timeout during this load hand the instance to the cache.
        isStartLoad = true;
        tpInterstitial = new TPInterstitial(ctx, mPid);
        tpInterstitial.setAdListener(adListener);
        // Records the request start time before the bid requests are reported and the load begins.
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
        tpInterstitial.loadAd();
    }

    private void useCachedMaterial(String key, CachedTradplusAd tradplusAds){
        log("存在缓存，直接使用");
        isCacheInstance = true;
        // The entry is removed before use so no other request takes the same instance; its start
        // time is carried over and the listener is moved to this adapter.
        TradplusAdCache.removeTradplusAds(key);
        setStartRotaRequestTime(tradplusAds.getStartRotaRequestTime());
        tpInterstitial = tradplusAds.getTpInterstitial();
        tpInterstitial.setAdListener(adListener);
        notifyAdLoad(tradplusAds.getAdInfo());
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // Bid prices are saved for the child placement first; the show runs on the UI thread and
        // only if the ad is still ready.
        BiddingReporter.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    log(" showInterstitial ");
                    tpInterstitial.showAd((Activity) ctx,"");
                }
            }

        });

    }

    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(TPAdInfo adInfo) {
            log(" onAdLoaded ");
            notifyAdLoad(adInfo);
        }

        @Override
        public void onAdImpression(TPAdInfo adInfo) {
            log(" onAdImpression ");
            notifyShowAd();
            if (isCacheInstance){
                adsOnAdTimeOutShowNewEvent(200);
            }
            // ecpm is per thousand, so "4.2" gives 0.0042; when it is missing or not positive, the
            // adapter's own ad price is used for revenue.
            double adPrice = ObjectUtil.ObjectToDoubleDef(adInfo.ecpm, 0) / 1000.0;
            reportAdRevenue(adInfo,adPrice>0?adPrice:getAdPrice());
        }

        @Override
        public void onAdVideoStart(TPAdInfo adInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo adInfo) {

        }

        @Override
        public void onAdVideoError(TPAdInfo adInfo, TPAdError error) {
            log("onAdVideoError");
            notifyShowAdError(error.getErrorCode(),error.getErrorMsg());
        }

        @Override
        public void onAdFailed(TPAdError error) {
            String errorMsg = " onAdLoadFailed 请求失败 code:" + error.getErrorCode() + " msg " + error.getErrorMsg();
            log(errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onAdClosed(TPAdInfo adInfo) {
            log(" onAdClosed ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(TPAdInfo adInfo) {
            log(" onAdClicked ");
            notifyClickAd();
        }

    };

    private void notifyAdLoad(TPAdInfo adInfo){
        // A null ad info is reported as a failed request.
        if (adInfo==null){
            notifyRequestAdFail("");
        }else{
            log(" onAdLoaded "
                    + " adSourceName " + adInfo.adSourceName
                    + " adSourceId " + adInfo.adSourceId
                    + " ecpm " + adInfo.ecpm
                    + " isBiddingNetwork " + adInfo.isBiddingNetwork);

            childPlacementId  = TradPlusPlacementManager.getInstance().getTpPlacementId(adInfo,adzConfig.adzType);

            mVirIds = MaxPidManager.getInstance().getTpVirIdsByUnionId(childPlacementId, mPid);

            // Takes the higher of ecpm and child price and divides by 1000: ecpm 2.5 and child
            // price 3.0 give 0.003.
            double childPrice = getChildPrice(adInfo);
            double selectPrice = Math.max(ObjectUtil.ObjectToDoubleDef(adInfo.ecpm, 0),childPrice);
            selectPrice = selectPrice / 1000.0;
            // Only a price at or below the floor goes through getFloorPrice, which may replace it
            // with the floor.
            if(selectPrice <= floorPrice){
                selectPrice = getFloorPrice(adInfo.adNetworkId,selectPrice);
            }
            setBidPlatformId(adInfo.adSourceName);
            notifyRequestAdSuccess(selectPrice);
            reportUnionBidRequestSuccess(selectPrice);
        }
    }

    private void setBidPlatformId(String platform){
        // Adx and Advalue sources allow data reporting and stop here; other sources disable it and
        // allow bidding reports only when their virtual ids have bidding set to 1, and with no
        // virtual ids nothing is added to the extra parameters.
        if (TextUtils.equals(platform,"Adx")||TextUtils.equals(platform,"Advalue")) {
            canReportData = true;
            return;
        }
        canReportData = false;
        if (mVirIds == null) {
            canReportBidding = false ;
            return;
        }
        if (mVirIds.bidding == 1) {
            canReportBidding = true;
        } else {
            canReportBidding = false ;
        }
        extraReportParameter.put("platformId" ,  mVirIds.platformId);
        extraReportParameter.put("adzPlat" ,    mVirIds.adzPlat);
        extraReportParameter.put("adIdVals" ,  mVirIds.virId );
        extraReportParameter.put("isSubPlat" ,  getMediationType());
        extraReportParameter.put("pPlatId" ,  adPlatConfig.platId );
    }

    public void reportAdRevenue(TPAdInfo adInfo,double adPrice){
        // Nothing is reported for null info or for a price that is zero, negative or NaN.
        if (adInfo==null|| !(adPrice>0)){
            return;
        }
        String adSourceName = adInfo.adSourceName;
        int adLoadType = -1;
        if (isIntToVideo()) {
            adLoadType = 1;
        }
        AppPurchaseReporter.PurchaseData cd_;
        cd_ = new AppPurchaseReporter.PurchaseData(adPrice, adPlatConfig.platId,
                adzConfig.adzCode, adSourceName, adLoadType);
        cd_.setPrecisionTypeStr(adInfo.ecpmPrecision);
        cd_.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId, adzConfig.rotaId);
        cd_.setSecond_price_max(getMaxSecondPrice());
        cd_.setSecond_price_backup(getMaxSecondPriceBackUp());
        AppPurchaseReporter.getInstance().reportTradplusAppPurchase(cd_);

        // The price is scaled by a million, so 0.0042 becomes about 4200; Adx and Advalue go to
        // the advertiser report, Max is skipped, any other source is reported per child placement,
        // and the union report always runs.
        String price = ObjectUtil.ObjectToString( adPrice*1000000);
        if (TextUtils.equals(adSourceName,"Adx") || TextUtils.equals(adSourceName,"Advalue")){
            reportAdvPrice(price, 1);
        } else if (!TextUtils.equals(adSourceName,"Max")){
            String chPid = TradPlusPlacementManager.getInstance().getTpPlacementId(adInfo, adzConfig.adzType);
            BiddingReporter.getInstance().reportPrice(chPid,price,mPid);
        }
        reportUnionAdvPrice(price);
    }

    /**
     * log日志
     */
    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId+TAG + msg);
    }
}
