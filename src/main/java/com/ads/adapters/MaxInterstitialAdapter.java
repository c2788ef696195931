/*
 * Serves an AppLovin MAX interstitial in a video ad slot with bid pricing. startRequestAd
 * initializes MAX, then either reuses a ready ad from MaxAdCache under the key "pid_adzKey" or
 * creates and loads a new one. notifyAdLoad, after 500 ms, takes the ad's revenue as the price,
 * tags exchange wins in extraReportParameter and reports the price comparison. When a request
 * times out during its own load, requestC2STimeOut parks the ad in the cache for a later request,
 * and onFinishClearCache then leaves it intact. Display and hide callbacks map to video start,
 * completion, reward and close events.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.MaxPriceManager;

import java.util.HashMap;

import config.AdPlatConfig;
import config.VideoAdzConfig;
import listener.AdEventCallback;

public class MaxInterstitialAdapter extends BaseFullScreenAd {

    public static final int ADPLAT_C2S_ID = 242;
    public static final String TAG = "------Max C2S Inters To Video ";

    private MaxInterstitialAd interstitialAd;
    /**
     * Set only when a display succeeds and cleared before each show, so a hide without a display
     * reports no completion or reward.
     */
    private volatile boolean canReportVideoComplete = false;
    /**
     * True once loadAd has built a fresh ad; only such ads are parked in the cache on timeout.
     */
    private boolean isStartLoad;
    private String mPid;
    /**
     * Revenue of the last loaded ad. It is reset to 0 when a fresh load starts.
     */
    private double ecpm = 0;

    /**
     * Cleared at each request start and filled by setBidPlatformId when the exchange wins.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxInterstitialAdapter(Context context, VideoAdzConfig videoConfig, AdPlatConfig adPlatConfig, AdEventCallback adEventCallback) {
        super(context, videoConfig, adPlatConfig, adEventCallback);
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 248;
    }

    private String mIntersLoadName;

    private void log(String msg) {
    }

    @Override
    public double getSDKPrice() {
        // Any non-positive price is reported as 0.
        if (this.ecpm > 0) {
            return this.ecpm;
        }
        return 0;
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String placeId = "";
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 1) {
            return false;
        }

        placeId = ids[0];
        if (TextUtils.isEmpty(placeId)) {
            return false;
        }
        String helpKey = placeId + "_" + getPlatAdzCodeAdzTypeKey();
        CachedMaxAd cachedMaxAd = MaxAdCache.getMaxAds(helpKey);
        if (cachedMaxAd == null) {
            return false;
        } else {
            if (cachedMaxAd.isLoadAds()) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        if (interstitialAd != null) {
            // After a timeout the ad may have been handed to MaxAdCache by requestC2STimeOut, so
            // its listener and reference are left for the request that picks it up.
            if (!isTimeOut) { // 过期广告有了一个新的生命周期
                interstitialAd.setListener(null);
                interstitialAd = null;
            }
        }
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        // Only ads this adapter began loading are parked. When the creative id is not known yet,
        // the cache entry becomes maxCreativeIdListener, so loadAd's review callback forwards the
        // id to it once generated.
        if (isStartLoad && interstitialAd != null) {
            String helpKey = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            CachedMaxAd m = new CachedMaxAd(helpKey, this.interstitialAd);
            if (!TextUtils.isEmpty(creativeId)) {
                m.setCreativeId(creativeId);
            } else {
                maxCreativeIdListener = m;
            }
            MaxAdCache.putMaxAds(helpKey, m);
        }
    }

    @Override
    public boolean startRequestAd() {
        // Cleared so exchange tags from an earlier load do not carry into this request.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }

        String placeId = "";
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 1) {
            return false;
        }
        placeId = ids[0];
        mPid = placeId;
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(placeId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When InitAtRequest returns false, the request fails without loading anything.
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        // Loading waits for the init success callback; this method returns true before any load
        // starts.
        MaxSdkManager.getInstance().initSDK(ctx, "", new BaseSdkAdapter.AdapterInitListener() {

            @Override
            public void onInitSucceed(Object o) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // A request that timed out before init finished starts no load.
                if (isTimeOut) {
                    return;
                }
                log("onInitSucceed");

                String helpKey = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                CachedMaxAd cachedMaxAd = MaxAdCache.getMaxAds(helpKey);
                if (cachedMaxAd == null) {
                    //如果没有缓存广告，常规的逻辑
                    loadAd();
                } else {
                    // A cache entry that is still loading, or that has no ad, is left in place and
                    // nothing is loaded, so this request gets no result from here.
                    if (cachedMaxAd.isLoadAds() && cachedMaxAd.getInterstitialAd() != null) {
                        //如果有缓存广告，直接使用
                        MaxAdCache.removeMaxAds(helpKey);
                        interstitialAd = cachedMaxAd.getInterstitialAd();
                        interstitialAd.setListener(adListener);
                        if (!TextUtils.isEmpty(cachedMaxAd.getCreativeId())) {
                            setCreativeId(cachedMaxAd.getCreativeId());
                        } else {
                            // If the id has not been generated yet, the cache entry is asked to
                            // pass it on when it arrives.
                            cachedMaxAd.setMaxAdReviewListener(new MaxAdReviewListener() {
                                @Override
                                public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                                    setCreativeId(s);
                                }
                            });
                        }
                        //有可能是广告预加载，没有回调
                        notifyAdLoad(cachedMaxAd.getAdInfo());
                    }
                }
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset before each show, so completion follows only this show's own display.
                canReportVideoComplete = false;
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd((Activity) ctx);
                }
            }
        });
    }


    MaxAdListener adListener = new MaxAdListener() {

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("onAdDisplayed");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            log("onAdLoadFailed: " + maxError.getMessage());
            notifyRequestAdFail(maxError.getMessage());
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("onAdHidden");
            // Completion and reward need a prior display in this show; close is reported in every
            // case.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log(" onAdDisplayFailed :" + error.getMessage());
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            log("onAdLoaded");
            notifyAdLoad(ad);
        }

    };

    private MaxAdReviewListener maxCreativeIdListener;

    private void loadAd() {
        // Builds a fresh ad bound to the activity. Its price stays 0 until notifyAdLoad records
        // the revenue.
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid, (Activity) ctx);
        ecpm = 0;
        interstitialAd.setListener(adListener);
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:" + s);
                setCreativeId(s);
                // Forwards the id to the cache entry installed by requestC2STimeOut when the
                // timeout came before the id existed.
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(s, maxAd);
                }
            }
        });
        interstitialAd.loadAd();
    }

    private void setBidPlatformId(String platformName) {
        // Only the network name "APPLOVIN_EXCHANGE" adds tags: platformId from
        // getMaxExchangePlatId, isSubPlat 3, and this platform's id as pPlatId. Other names leave
        // the map unchanged.
        switch (platformName) {
            case "APPLOVIN_EXCHANGE":
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);

                break;
        }
    }

    private void notifyAdLoad(MaxAd adInfo) {
        // A null ad, such as a cache entry without ad info, reports nothing.
        if (adInfo == null) {
            return;
        }
        // Reporting is posted to the main thread 500 ms after the load callback.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the new ad has no network name, the name from an earlier load is kept.
                if (adInfo.getNetworkName() != null) {
                    mIntersLoadName = adInfo.getNetworkName();
                }
                log(" Inter Loaded name : " + mIntersLoadName + " pid " + adInfo.getNetworkPlacement());

                ecpm = adInfo.getRevenue();
                setBidPlatformId(mIntersLoadName);
                notifyRequestAdSuccess(ecpm);
                // The ad's revenue passes to MaxPriceManager, and the resulting bean supplies the
                // winning platform and second prices that are then set and reported.
                MaxPriceBean maxPriceBean = MaxPriceManager.getInstance().getMaxPriceBean(adInfo
                        , adzConfig, isBidding(), getMaxPricePlatId(null), getMaxPriceAdzPlat(null), adInfo.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), adInfo.getNetworkPlacement(), mPid);

                log("id: " + adPlatConfig.platId + ", isBidding:" + isBidding());
            }
        }, 500);
    }

}
