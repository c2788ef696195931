/*
 * Runs a Mintegral client-side bid and then loads and shows one native ad as a banner. preLoadBid
 * asks BidManager for a bid, keeps the BidResponsed in responsed, and reports its price through
 * notifyBidPrice. receiveBidResult then sends the matching win or loss notice. startRequestAd
 * creates an MBBidNativeHandler on the UI thread and loads it with the stored bid token.
 * mNativeAdListener builds and renders a NativeBannerView from the first campaign and caches it.
 * startShowAd registers that cached view and adds it. A bid must have succeeded before
 * startRequestAd, or no load is started.
 */
package com.ads.adapters;

import bid.BidRequest;
import config.AdPlatConfig;
import config.AdzConfig3;
import listener.AdapterListener;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.utils.LogUtils;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

public class MintegralC2sNativeBanner extends BaseBannerAdapter {

    public static final int ADPLAT_C2S_ID = 327;
    /**
     * Filled by preLoadBid from the third comma-separated field of adIdVals.
     */
    String unitId;

    private MBBidNativeHandler mMBNativeHandler;
    private Campaign campaign = null;
    private com.jh.view.NativeBannerView mNativeBannerView;
    private com.jh.view.NativeBannerView cacheNativeBannerView = null;
    /**
     * Successful bid from the current preload round, or null when the round failed or has not run.
     * startRequestAd reads its token and receiveBidResult reads it for notices.
     */
    private BidResponsed responsed;

    public MintegralC2sNativeBanner(ViewGroup viewGroup, Context context, AdzConfig3 adzConfig, AdPlatConfig adPlatConfig, AdapterListener adapterListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adapterListener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral C2S Native Banner ";
        LogUtils.LogDByDebug(tag + msg);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            // The handler releases its bid resources and drops its listener before the reference
            // is cleared, so no late callback reaches the adapter.
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }
        if (campaign != null) {
            campaign = null;
        }
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log( " preLoadBid");
        // Each round starts without the last round's response, so a failed bid leaves none.
        responsed = null;
        // adIdVals is comma-separated with the unit id third. "a,b,c" gives unitId "c". With fewer
        // than three fields no bid is made.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 3) return null;
        unitId = adIds[2];
        if (TextUtils.isEmpty(unitId)) {
            return null;
        }
        // ctx is cast to Activity here, so this adapter needs an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not ready yet, this round only starts initialisation and reports no bid. A
        // later round can bid once init completes.
        if (!MintegralManager.getInstance().isInit()) {
            MintegralManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        BidManager bidManager = new BidManager("", unitId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                notifyBidPrice(0.0);
            }
            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if (bidResponsed != null
                        && !TextUtils.isEmpty(bidResponsed.getBidToken())
                        && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    // The response price is divided by 1000 before it is reported. "2500" becomes
                    // 2.5. A non-numeric price string makes Double.parseDouble throw inside this
                    // callback.
                    double price = Double.parseDouble(bidResponsed.getPrice()) / 1000.0;
                    // The response is stored only together with a nonzero report, so a token is
                    // always present whenever responsed is set.
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                } else {
                    notifyBidPrice(0.0);
                }
            }
        });
        bidManager.bid();
        // The price arrives later through the listener, so the returned request carries no fields.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWinnder, double winnerPrice, String winnerAdsourceName, Map<String, Object> loseBidPrices) {
        super.receiveBidResult(isWinnder, winnerPrice, winnerAdsourceName, loseBidPrices);
        // Without a stored successful bid there is nothing to notify Mintegral about.
        if (responsed == null) {
            return;
        }
        if (isWinnder) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is reported with the "price not highest" code, whatever the actual
            // reason.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Fields are app id, app key and unit id, in that order. Only the app id and unit id are
        // checked for emptiness.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 3) return false;

        String appid = adIds[0];
        String appkey = adIds[1];
        String adUnitId = adIds[2];
        log(" unitid: " + adUnitId);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(adUnitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is asked for a single ad, with video allowed.
                Map<String, Object> nativeProperties = MBBidNativeHandler.getNativeProperties("", adUnitId);
                nativeProperties.put("ad_num", 1);
                nativeProperties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(nativeProperties, ctx);

                mMBNativeHandler.setAdListener(mNativeAdListener);
                // The handler is created even without a bid, but bidLoad runs only with a stored
                // token. Without one, no load callback follows this call.
                if (mMBNativeHandler != null && responsed != null) {
                    mMBNativeHandler.bidLoad(responsed.getBidToken());
                }
            }
        });
        // true means the work was posted to the UI thread, not that an ad loaded.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three are set only after a load and a successful render, so calling this
                // earlier does nothing.
                if (mMBNativeHandler != null && campaign != null && cacheNativeBannerView != null) {
                    mMBNativeHandler.registerView(cacheNativeBannerView, campaign);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, layoutParams);
                }
            }
        });

    }

    /**
     * Handles load results for the handler built in startRequestAd. Only the first campaign is
     * used. Loads with an empty list, an empty app name or an empty image URL are reported as
     * failures. Success is reported only after the banner view renders.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int template) {
            log("onAdLoaded");
            if (list != null && !list.isEmpty()) {
                campaign = list.get(0);
                if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail("素材加载错误");
                    return;
                }

                String iconUrl = campaign.getImageUrl();
                if (TextUtils.isEmpty(iconUrl)) {
                    notifyRequestAdFail("url is null");
                    return;
                }
                String mainTitle = campaign.getAppName();
                String desText = campaign.getAppDesc();
                String adChoice;
                // A null call-to-action falls back to the fixed text "look over now". An empty
                // string is kept as is.
                if (campaign.getAdCall() == null) {
                    adChoice = "look over now";
                } else {
                    adChoice = campaign.getAdCall();
                }
                // The creative id comes from the handler rather than from the campaign.
                if (mMBNativeHandler != null) {
                    String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                }
                // If the activity is finishing, the listener returns without reporting success or
                // failure.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // The ad-choice view is bound to the same campaign that supplies the banner's text
                // and image.
                MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                mbAdChoice.setCampaign(campaign);

                com.jh.view.NativeBannerView.Builder builder = new com.jh.view.NativeBannerView.Builder();
                mNativeBannerView = builder
                        .setRenderType(0)
                        .setNativeAdLayout(new RelativeLayout(ctx))
                        .setTitle(mainTitle)
                        .setMediaUrl(campaign.getImageUrl())
                        .setDesc(desText)
                        .setCtaText(adChoice)
                        .setAdOptionsView(mbAdChoice)
                        .build(ctx);

                mNativeBannerView.render(new com.jh.view.NativeBannerView.RenderListener() {
                    @Override
                    public void onRenderSuccess(com.jh.view.NativeBannerView nativeBannerView) {
                        log("onRenderSuccess");
                        // Caching only on successful render is what lets startShowAd tell whether
                        // a banner is ready.
                        cacheNativeBannerView = nativeBannerView;
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onRenderFail(String field) {
                        log("onRenderFail: " + field);
                        notifyRequestAdFail("onRenderFail");
                    }
                });

            } else {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
            }
        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: " + message);
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adsourceType) {
            log("onLoggingImpression");
            // Impressions counted by the SDK, not the addAdView call in startShowAd, drive
            // notifyShowAd.
            notifyShowAd();
        }
    };
}
