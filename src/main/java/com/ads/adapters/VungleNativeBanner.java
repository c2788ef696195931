/*
 * Loads one Vungle native ad and shows it as a banner. startRequestAd reads the app id and
 * placement id, and loads only once the SDK manager reports initialisation. adListener reports
 * success only for an ad that has a title. Unlike a render-at-load flow, the banner view is built
 * and rendered in startShowAd on the UI thread. The ad is then registered for interaction and
 * added. onFinishClearCache removes the layout and unregisters the ad.
 */
package com.ads.adapters;

import config.AdPlatConfig;
import config.AdzConfig3;
import listener.AdapterListener;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.common.utils.DisplayUtils;
import com.jh.utils.LogUtils;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;

public class VungleNativeBanner extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 196;

    private NativeAd mNativeAd;
    /**
     * Root layout of the rendered banner. It is kept so onFinishClearCache can remove it from
     * rootView.
     */
    private FrameLayout mBannerLayout;
    private static final String TAG = "------Vungle Native Banner ";
    private String placementId;

    public VungleNativeBanner(ViewGroup viewGroup, Context context, AdzConfig3 adzConfig, AdPlatConfig adPlatConfig, AdapterListener adapterListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adapterListener);
    }

    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The listener field is cleared, so any NativeAd created after this gets a null listener.
        adListener = null;
        if (rootView != null) {
            rootView.removeView(mBannerLayout);
        }

        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Fields are app id then placement id. "x,y" gives placementId "y". With fewer than two
        // fields the request fails.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) return false;

        String appid = adIds[0];
        placementId = adIds[1];

        log("广告开始" + " appId：" + appid + " placementId:"
                + placementId);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }

        // If the SDK is not ready, this call only starts initialisation and fails the request. A
        // later request can load once init completes.
        if (!ApplovinSdkManager.getInstance().isInit()) {
            ApplovinSdkManager.getInstance().initSDK(ctx, adIds[0], null);
            log(" vungle not init");
            return false;
        }

        loadAd();
        return true;
    }

    private void loadAd() {
        mNativeAd =  new NativeAd(ctx, placementId);
        // Load results arrive in adListener. startRequestAd has already returned true by then.
        mNativeAd.setAdListener(adListener);
        mNativeAd.load(null);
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
                // Rendering happens here at show time, and only for an ad with a title, as in the
                // onAdLoaded check.
                if (mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                    renderBannerView();
                }
            }
        });
    }

    private void renderBannerView() {
        // The same MediaView is handed to the builder and to registerViewForInteraction, so the
        // SDK fills the view that is displayed.
        MediaView mediaView = new MediaView(ctx);
        mBannerLayout = new FrameLayout(ctx);
        com.jh.view.NativeBannerView.Builder builder = new com.jh.view.NativeBannerView.Builder();
        com.jh.view.NativeBannerView nativeBannerView = builder
                .setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
                .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(DisplayUtils.dip2px(ctx, 56))
                .setMediaW(DisplayUtils.dip2px(ctx, 100))
                .build(ctx);

        nativeBannerView.render(new com.jh.view.NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(com.jh.view.NativeBannerView nativeBannerView) {
                log("onRenderSuccess ");
                List<View> clickables = new ArrayList<>();
                // The whole layout is the only clickable view.
                clickables.add(mBannerLayout);

                // Interaction is registered after render and before the view is added.
                mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null, clickables);
                addAdView(nativeBannerView);
            }

            @Override
            public void onRenderFail(String field) {
                log("onRenderFail ");
                // A render failure happens during show, yet it is reported through
                // notifyRequestAdFail.
                notifyRequestAdFail(field);
            }
        });
    }

    /**
     * Maps SDK events to adapter notifications. Load success is reported only for an ad with a
     * title. Impressions map to notifyShowAd, play failures to notifyShowAdError, and clicks to
     * notifyClickAd. Start and leave-application events are ignored.
     */
    NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // A null baseAd yields an empty creative id instead of a crash.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            // An ad without a title returns without reporting success or failure.
            if (mNativeAd == null || TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                return;
            }
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            // Play failures go to the show-error path with the SDK's code and message, not the
            // request-failure path.
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }
    };
}
