/*
 * Serves a server-side OpenRTB native ad as a banner. preLoadBid describes the slot in a
 * BidRequest. onBidResult receives the winning BidResult, keeps its ad markup in nativeJson, and
 * reports a price adjusted by MaxPriceManager and sharePercent. receiveBidResult passes the win
 * and loss URLs on after the auction. startRequestAd builds an OrtbNativeAd from nativeJson and
 * loads it. The load listener renders and caches a NativeBannerView that startShowAd adds.
 * onBidResult must run before startRequestAd, because an empty nativeJson stops the request.
 */
package com.ads.adapters;

import bid.BidRequest;
import bid.BidResult;
import config.AdPlatConfig;
import config.AdzConfig3;
import listener.AdapterListener;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.common.utils.ObjectUtil;
import com.jh.utils.LogUtils;
import com.jh.utils.MaxPriceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ortb.OrtbLoadListener;
import ortb.OrtbNativeAd;
import ortb.OrtbShowListener;

public class OrtbS2sNativeBanner extends BaseBannerAdapter {
    public static final int ADPLAT_S2S_ID = 2;

    private static final String TAG = "------Ortb S2S native banner ";
    private OrtbNativeAd mOrtbNative;
    private com.jh.view.NativeBannerView mNativeBannerView;
    /**
     * Ad markup taken from the bid result, with escaped quotes already unescaped.
     */
    private String nativeJson;
    /**
     * Last bid result, used for the display, win and loss reports.
     */
    private BidResult resultBidder;
    private com.jh.view.NativeBannerView cacheNativeBannerView = null;

    public OrtbS2sNativeBanner(ViewGroup viewGroup, Context context, AdzConfig3 adzConfig, AdPlatConfig adPlatConfig, AdapterListener adapterListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adapterListener);
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * Called from onDisplay, so the bid's burl and price are reported only once the ad is shown.
     */
    private void receiveBidShow() {
        if (resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log("onBidResult ");
        this.resultBidder =  resultBidder;
        nativeJson = resultBidder.getAdm();
        // The markup arrives with backslash-escaped quotes. {\"a\":1} becomes {"a":1} before it is
        // parsed by OrtbNativeAd.
        nativeJson = nativeJson.replace("\\\"","\"");
        notifyBidPrice(MaxPriceManager.getInstance().getAdRealPrice(resultBidder.getPrice(),
                adPlatConfig.sharePercent));
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");

        // The request carries the platform type, the platform id as the tag, the slot type and
        // code, and the raw id values.
        return new BidRequest().setPlatId(adPlatConfig.platType + "")
                .setAdzTag(ObjectUtil.ObjectToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(2)
                .setIdVal(adPlatConfig.adIdVals);
    }

    @Override
    public void receiveBidResult(boolean isWinnder, double winnerPrice, String winnerAdsourceName, Map<String, Object> loseBidPrices) {
        super.receiveBidResult(isWinnder, winnerPrice, winnerAdsourceName, loseBidPrices);
        // No bid result means there is no nurl, lurl or price to report.
        if (resultBidder == null) {
            return;
        }
        // Both URLs are passed with the price from getReceiveBidPrice, and isWinnder travels with
        // them.
        notifyDisplayWinner(isWinnder, resultBidder.getNurl(), resultBidder.getLurl(),
                MaxPriceManager.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent),winnerAdsourceName);
    }

    @Override
    public boolean startRequestAd() {
        log( " 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Without markup from a bid there is nothing to load, so the request fails at once.
        if (TextUtils.isEmpty(nativeJson)) {
            return false;
        }

        mOrtbNative = new OrtbNativeAd(nativeJson, ctx);
        mOrtbNative.setShowListener(new OrtbShowListener() {
            public void onClick() {
                log("click");
                notifyClickAd();
            }

            public void onDisplay() {
                log("onDisplay");
                notifyShowAd();
                receiveBidShow();
            }
        });
        // The outcome comes back through ortbbannerload. Success is reported only after rendering.
        mOrtbNative.load(new ortbbannerload());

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
                if (cacheNativeBannerView != null) {
                    addAdView(cacheNativeBannerView);
                }
            }
        });
    }

    /**
     * A load success goes on to rendering. A load failure is reported with an empty reason.
     */
    class ortbbannerload implements OrtbLoadListener {
        @Override
        public void onAdLoad() {
            log("onAdLoad ");
            renderBannerView();

        }

        @Override
        public void onAdFail() {
            log("onAdFail ");
            notifyRequestAdFail("");
        }
    }

    private void renderBannerView() {
        if (mOrtbNative == null) {
            notifyRequestAdFail("");
            return;
        }
        // If the activity is finishing, the method returns without reporting success or failure.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // The three text views are created here so the same instances can be registered as click
        // targets after rendering.
        RelativeLayout naitveadview = new RelativeLayout(ctx);
        TextView titleView = new TextView(ctx);
        TextView descriptionView = new TextView(ctx);
        TextView callToActionView = new TextView(ctx);
        com.jh.view.NativeBannerView.Builder builder = new com.jh.view.NativeBannerView.Builder();
        mNativeBannerView = builder
                .setRenderType(0)
                .setNativeAdLayout(naitveadview)
                .setTitleView(titleView)
                .setTitle(mOrtbNative.getAdTitle())
                .setDescView(descriptionView)
                .setDesc(mOrtbNative.getDescription())
                .setActionView(callToActionView)
                .setCtaText(mOrtbNative.getCtaText())
                .setMediaUrl(mOrtbNative.getImageUrl())
                .build(ctx);

        mNativeBannerView.render(new com.jh.view.NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(com.jh.view.NativeBannerView nativeBannerView) {
                log("onRenderSuccess");
                if (mOrtbNative == null || builder == null) {
                    return;
                }
                cacheNativeBannerView = nativeBannerView;
                // Title, description, call-to-action and the builder's media view together form
                // the clickable area.
                List<View> clickViews = new ArrayList<>();

                clickViews.add(titleView);
                clickViews.add(descriptionView);
                clickViews.add(callToActionView);

                clickViews.add(builder.getMediaView());

                // Views are registered before success is reported, so the cached banner is already
                // interactive when it is shown.
                mOrtbNative.registView(clickViews, cacheNativeBannerView);
                notifyRequestAdSuccess();
            }
            @Override
            public void onRenderFail(String field) {
                log("onRenderFail " + field);
                notifyRequestAdFail("onRenderFail");
            }
        });
    }
}
