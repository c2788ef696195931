/*
 * Loads and shows TradPlus banners in either waterfall or client-side bidding mode, chosen by
 * isBidding. startRequestAd reads "appKey,pid", starts SDK initialisation on a first call and
 * returns false, and otherwise builds a TPBanner, reports the request and loads it. The load
 * callback finds the serving sub-network and its virtual ids. In bidding mode it also turns ecpm
 * and a stored child price into a bid price, with a floor check. The sub-network name decides
 * whether data is reported directly or through extra report parameters. On impression, revenue and
 * price are reported, and startShowAd saves bidding prices and attaches the banner.
 */
package com.ads.adapters;

import static com.common.common.utils.ObjectUtil.ObjectToDoubleDef;
import static com.common.common.utils.ObjectUtil.ObjectToString;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jh.report.BiddingReporter;
import com.jh.utils.AppPurchaseReporter;
import com.jh.utils.LogUtils;
import com.jh.utils.MaxPidManager;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

import java.util.HashMap;

import config.AdPlatConfig;
import config.AdzConfig3;
import config.VirIdConfig;
import listener.AdapterListener;

public class TradplusBanner extends BaseBannerAdapter {
    public final static int ADPLAT_ID= 744;//平台id
    public final static int ADPLAT_C2S_ID= 284;//平台id

    private TPBanner tpBanner;
    private String childPlacementId;
    private String mPid; //广告id
    /**
     * This is reset to empty on each request. It is set only when getFloorPrice raises a price to
     * the floor, and getAdNetworkName returns it.
     */
    private String adNetWorkName = "";
    /**
     * These ids are looked up again on each load from the child placement id and pid. When they
     * are null, bidding reporting is turned off.
     */
    private VirIdConfig mVirIds; //虚拟id

    public TradplusBanner(ViewGroup viewGroup, Context context, AdzConfig3 adzConfig,
                          AdPlatConfig adPlatConfig, AdapterListener adapterListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adapterListener);
    }
    /**
     * setBidPlatformId fills this map for sources other than Adx and Advalue. Later loads
     * overwrite its entries but never clear it.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    private void log(String msg) {
        String pre = "";
        if(isBidding()){
            pre = adPlatConfig.platId+"------Tradplus C2S Banner ";
        }else {
            pre = adPlatConfig.platId + "------Tradplus Banner ";
        }
        LogUtils.LogDByDebug(pre + msg );
    }

    @Override
    protected int getMediationType() {
        // The value 6 is also written into the extra report parameters as isSubPlat.
        return 6;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if(rootView != null && tpBanner != null ){
            rootView.removeView(tpBanner);
            tpBanner.onDestroy();
        }
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String content = adPlatConfig.adIdVals;
        String[] apps = content.split(",");
        // The config splits into app key and pid. For example, "k,p" gives key "k" and pid "p".
        // With fewer than two parts the request fails at once.
        if (apps.length < 2) {
            return false;
        }
        String appkey = apps[0]; //appkey
        String pid = apps[1]; //广告id
        log("appkey : " + appkey );
        log("pid : " + pid );
        mPid = pid;

        if (TextUtils.isEmpty(appkey)
                || TextUtils.isEmpty(pid)
                || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The first call only starts SDK initialisation and reports failure. A real load happens
        // on a later call, once isInit is true.
        if (!TradPlusPlacementManager.getInstance().isInit()) {
            TradPlusPlacementManager.getInstance().initSDK(ctx, appkey, null);
            return false;
        }

        log("start load");
        // Clearing the name stops a floor-adjusted network name from an earlier request carrying
        // over.
        adNetWorkName = "";
        tpBanner = new TPBanner((Activity) ctx);
        tpBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                // A missing ad info counts as a load failure with an empty message.
                if(tpAdInfo == null){
                    notifyRequestAdFail("");
                    return;
                }
                log(" onAdLoaded adSourceName "+ tpAdInfo.adSourceName
                        + " adSourceId "+ tpAdInfo.adSourceId
                        + " ecpm "+ tpAdInfo.ecpm
                        + " isBiddingNetwork "+ tpAdInfo.isBiddingNetwork
                        + " networkType "+ tpAdInfo.networkType);
                childPlacementId = TradPlusPlacementManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                mVirIds = MaxPidManager.getInstance().getTpVirIdsByUnionId(childPlacementId, pid);
                if (isBidding()) {
                    // This traces the bid price. With ecpm "2.5" and child price 1.8, the larger
                    // value is 2.5, and dividing by 1000 gives 0.0025. If that is at or below
                    // floorPrice, getFloorPrice may raise it.
                    double childPrice = getChildPrice(tpAdInfo);
                    double adPrice = ObjectToDoubleDef(tpAdInfo.ecpm, 0);
                    double sPrice = Math.max(adPrice, childPrice);

                    sPrice = sPrice / 1000;
                    // Here the network id is passed, not the source name, and getFloorPrice
                    // matches it against "1" and "2".
                    if(sPrice <= floorPrice){
                        sPrice = getFloorPrice(tpAdInfo.adNetworkId, sPrice);
                    }
                    setBidPlatformId(tpAdInfo.adSourceName);
                    notifyRequestAdSuccess(sPrice);
                    reportUnionBidRequestSuccess(sPrice);
                }else {
                    setWFPlatformId(tpAdInfo.adSourceName);
                    notifyRequestAdSuccess();
                }
            }
            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                String logtxt = " onAdLoadFailed 请求失败"+" code:"+tpAdError.getErrorCode()+" msg "+tpAdError.getErrorMsg();
                log(logtxt);
                // Only waterfall mode reports the request on failure. Waterfall success reports it
                // in setWFPlatformId, and only for Adx or Advalue.
                if(!isBidding()){
                    reportRequestAd();
                }
                notifyRequestAdFail(logtxt);
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                log(" onAdImpression ");
                notifyShowAd();
                // The SDK ecpm is divided by 1000. A value that is zero, negative or NaN fails the
                // "greater than 0" test, so the adapter's own ad price is used instead.
                double ecpm = ObjectToDoubleDef(tpAdInfo.ecpm, 0.0)/1000; //获取ecpm
                if(!(ecpm > 0)){
                    ecpm = (double) getAdPrice();
                }
                reportAdRevenue(tpAdInfo, ecpm);// 上报收益数据
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                log(" onAdClosed ");
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                log(" onAdShowFailed ");
                notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onBannerRefreshed() {
                log(" onBannerRefreshed ");
            }
        });
        // Bidding mode reports both a child and a union bid request, while waterfall mode reports
        // only the union request.
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        }else {
            reportUnionRequest();
        }
        log("isOpenAutoRefresh : " + tpBanner.isOpenAutoRefresh());
        // The request time is recorded just before loadAd starts.
        setRotaRequestTime();
        tpBanner.loadAd(pid);
        return true;
    }


    private void setBidPlatformId(String adNetWorkName){
        // Adx and Advalue sources report data directly. Other sources report through the virtual
        // id config, and bidding is reported only when its bidding flag equals 1.
        if (TextUtils.equals(adNetWorkName, "Adx") || TextUtils.equals(adNetWorkName, "Advalue")){
            canReportData = true;
        }else{
            canReportData = false;
            if(mVirIds == null){
                canReportBidding = false;
                return;
            }
            if(mVirIds.bidding == 1){
                canReportBidding = true;
            }else{
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", getMediationType());
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    private void setWFPlatformId(String adNetWorkName){
        if (TextUtils.equals(adNetWorkName, "Adx") || TextUtils.equals(adNetWorkName, "Advalue")){
            canReportData = true;
            reportRequestAd();
        }else{
            canReportData = false;
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * Only network ids "1" and "2" are raised to floorPrice and trigger a filled-value event. For
     * example, price 0.001 with floor 0.002 and id "2" returns 0.002 and records "2" as the
     * network name. Other ids keep their price even below the floor.
     */
    private double getFloorPrice(String adNetWorkName, double price){
        if(TextUtils.equals(adNetWorkName, "2") || TextUtils.equals(adNetWorkName, "1")){
            reportFilledValueEvent(adNetWorkName, childPlacementId, price);
            this.adNetWorkName = adNetWorkName;
            price = floorPrice;
        }
        return price;
    }

    private double getChildPrice(TPAdInfo tpAdInfo){
        double sPrice = 0;
        // Only network id "2" looks up a stored child price, keyed by placement id and pid. Every
        // other network gets 0, so the ecpm alone decides the price.
        if("2".equalsIgnoreCase(tpAdInfo.adNetworkId)){
            String tpPlatId = TradPlusPlacementManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            sPrice = BiddingReporter.getInstance().getChildPrice(tpPlatId, mPid);

        }
        return sPrice;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx == null
                || ((Activity) ctx).isFinishing()){
            return;
        }
        // The win price, lose price and losing platform are saved under the child placement id
        // from the last load.
        BiddingReporter.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" showBannerView");
                if (tpBanner != null) {
                    // Android will not add a view that still has a parent, so the banner is
                    // detached from any earlier parent first.
                    ViewGroup parent = (ViewGroup) tpBanner.getParent();
                    if (parent != null) {
                        parent.removeView(tpBanner);
                    }
                    addAdView(tpBanner);
                }
            }
        });
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo, double ecpm) {
        // Nothing is reported when ad info is missing or the ecpm is not positive.
        if (tpAdInfo != null && ecpm > 0) {
            String adSourceName = tpAdInfo.adSourceName;
            AppPurchaseReporter.PurchaseData item = new AppPurchaseReporter.PurchaseData(ecpm, adPlatConfig.platId, adzConfig.adzCode, adSourceName);
            item.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
            item.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
            item.setSecond_price_max(getMaxSecondPrice());
            item.setSecond_price_backup(getMaxSecondPriceBackUp());
            AppPurchaseReporter.getInstance().reportTradplusAppPurchase(item);

            // The price is scaled by one million. For example, an ecpm of 0.0025 becomes 2500.
            String price = ObjectToString(ecpm * 1000000);

            // Adx and Advalue send an advertiser price, Max sends only the union price below, and
            // every other source sends its price to BiddingReporter keyed by placement id and pid.
            // The union price is reported in every case.
            if (TextUtils.equals(adSourceName, "Adx") || TextUtils.equals(adSourceName, "Advalue")) {
                reportAdvPrice(price, 1);
            } else if (!TextUtils.equals(adSourceName, "Max")) {
                String tpPlatId = TradPlusPlacementManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                BiddingReporter.getInstance().reportPrice(tpPlatId, price, mPid);
            }
            reportUnionAdvPrice(price);
        }
    }
}
