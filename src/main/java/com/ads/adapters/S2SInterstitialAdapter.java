/*
 * Loads and plays a Vungle interstitial won through a server-to-server bid. preLoadBid splits
 * adIdVals into app and placement ids, starts SDK initialization and returns no bid if the SDK is
 * not ready yet, and otherwise sends the SDK bidding token, by default with a USD floor price.
 * onBidResult keeps the bid payload, which startRequestAd passes to InterstitialAd.load. The
 * listener maps SDK events onto the notify callbacks, and startShowAd plays the ad on the UI
 * thread once canPlayAd is true. placementId and adMarkup come from preLoadBid and onBidResult, so
 * both must run before startRequestAd.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.AppContext;
import com.common.common.utils.ObjectUtil;
import com.jh.utils.LogUtils;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;

import bid.BidRequest;
import bid.BidResult;
import config.AdPlatConfig;
import config.AdPlatConfig3;
import listener.AdRequestCallback;

public class S2SInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 790;
    /**
     * Replaced by a new instance on every startRequestAd.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set by preLoadBid from the second part of adIdVals.
     */
    private String placementId = null;
    private BidResult resultBidder;
    /**
     * Bid payload from onBidResult, handed to load as the ad markup.
     */
    private String adMarkup;

    public S2SInterstitialAdapter(Context ctx, AdPlatConfig3 config3, AdPlatConfig adPlatConfig, AdRequestCallback requestCallback) {
        super(ctx, config3, adPlatConfig, requestCallback);
    }

    /**
     * Load failure reports request failure; a play failure reports the error and then a close, so
     * the caller is not left waiting for onAdEnd. Impression reports the show and end reports the
     * close; left-application and start are ignored.
     */
    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail("no ad");
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToPlay " + adError.getErrorMessage());
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
            notifyCloseAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id is recorded before success is reported.
            String creativeId = baseAd!= null ? baseAd.getCreativeId() : "";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }
    };

    private void log(String log) {
        String tag = adPlatConfig.platId + "------Vungle S2S Interstitial ";
        LogUtils.LogDByDebug(tag + log);
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult" );
        this.resultBidder = bidResult;
        adMarkup = this.resultBidder.getPayLoad();
        notifyBidPrice(bidResult.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" +adPlatConfig.adIdVals);
        String[] adstrs = adPlatConfig.adIdVals.split(",");
        if(adstrs.length <2) return null;
        String appId = adstrs[0];
        placementId = adstrs[1];
        // When the SDK is not ready, this call only starts initialization and returns null, so a
        // bid can be made on a later call once init has finished.
        if(!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx,appId,null);
            log(" vungle s2s not init");
            return null;
        }
        String token = VungleAds.getBiddingToken(AppContext.curApp().getApplicationContext());

        BidRequest bidRequest = new BidRequest().setAppId(appId).setPlacementId(placementId)
                .setPlatId(ObjectUtil.ObjectToString(7)).setAdzTag(ObjectUtil.ObjectToString(adPlatConfig.platId))
                 .setInstl(1).setToken(token).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
        // The floor is sent unless the custom param is exactly "0"; a missing param gives
        // TextUtils.equals(null, "0") false, so the floor is sent.
        boolean s2s_return_floor_price =!(TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"),"0"));
        if(s2s_return_floor_price){
            bidRequest.setS2s_return_floor_price(s2s_return_floor_price);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }

    /**
     * After the base handling, passes the win or loss on with the stored win and loss URLs;
     * nothing is sent without a bid result.
     */
    @Override
    public void receiveBidResult(boolean b, double v, String s, Map<String, Object> map) {
        super.receiveBidResult(b, v, s, map);
        if(resultBidder == null) {
            return;
        }
        notifyDisplayWinner( b, resultBidder.getNurl(), resultBidder.getLurl() , v, s); //必需调用。 竞价结果返回
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

    /**
     * Returns true at once; the load result arrives through mInterstitialAdListener.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始 ");
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, just before playing.
                if (isLoaded()) {
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }

}
