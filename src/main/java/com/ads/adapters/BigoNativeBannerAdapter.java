/*
 * Loads a Bigo native ad into a banner slot, either as a waterfall request or as a client-side bid
 * when isBidding() is true. startRequestAd sends a load request, and adLoadListener receives the
 * ad, stores it in mNativeAd and posts a NativeBannerRenderTask to the UI thread. That task's
 * RenderResultCallback stores mNativeBannerView and reports success, after which startShowAd
 * attaches the view. AdInteractionCallback sets isShowed on impression, onFinishClearCache removes
 * the view and releases a shown ad, and receiveBidResult reports the auction outcome to the SDK
 * through the ad's bid object.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.util.Map;

import sg.bigo.ads.api.AdBid;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.NativeAdLoader;
import sg.bigo.ads.api.NativeAdRequest;

import com.jh.utils.LogUtils;
import com.jh.view.NativeBannerView;

import config.AdPlatConfig;
import config.BannerAdzConfig;
import listener.AdCoreListener;

public class BigoNativeBannerAdapter extends AbstractTimedAd {

    public final static int ADPLAT_ID = 238;
    public final static int ADPLAT_C2S_ID = 239;

    private boolean isloaded = false;
    boolean isShowed = false;

    NativeAd mNativeAd;
    NativeBannerView mNativeBannerView;

    public BigoNativeBannerAdapter(ViewGroup viewGroup, Context context, BannerAdzConfig adzConfig, AdPlatConfig adPlatConfig, AdCoreListener adCoreListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adCoreListener);
    }

    /**
     * Prefixes every message with the platform id and a tag that tells bidding mode apart from
     * waterfall mode.
     */
    final void log(String message) {
        String platId = adPlatConfig.platId + "------Bigo NativeBanner ";
        if (isBidding()) {
            platId = adPlatConfig.platId + "------Bigo C2S NativeBanner ";
        }
        LogUtils.LogDByDebug(platId + message);
    }

    @Override
    public void requestTimeOut() {
    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd 广告开始");
        // Both flags are cleared so that state from a previous ad does not carry into this
        // request.
        isloaded = false;
        isShowed = false;

        String adIdVal = adPlatConfig.adIdVals;

        // adIdVals holds "appId,slotId". With fewer than two comma-separated parts no request is
        // made and false is returned.
        String[] adids = adIdVal.split(",");
        if (adids.length >= 2) {
            String appId = adids[0];
            String pid = adids[1];

            log("pid : " + pid);

            if (!TextUtils.isEmpty(appId) && pid != null) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {

                    // When the SDK is not initialized yet, initialization is started and this call
                    // returns false without requesting an ad.
                    if (!BigoManager.getInstance().isInit()) {
                        BigoManager.getInstance().initSDK(ctx, appId, null);
                        return false;
                    }

                    log("start request");
                    NativeAdRequest adRequest = new NativeAdRequest.Builder()
                            .withSlotId(pid)
                            .build();
                    NativeAdLoader adLoader = new NativeAdLoader.Builder()
                            .withAdLoadListener(adLoadListener)
                            .build();
                    // Loading is asynchronous: returning true only means the request was sent, and
                    // the outcome arrives in adLoadListener.
                    adLoader.loadAd(adRequest);
                    log("return true");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        // Set in onAdLoaded once rendering has been dispatched, not when rendering finishes.
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (rootView != null) {
            if (mNativeBannerView != null)
                rootView.removeView(mNativeBannerView);
        }

        // The ad is destroyed and a close is reported only if an impression happened; an ad that
        // was never shown stays in mNativeAd.
        if (mNativeAd != null && isShowed) {
            mNativeAd.destroy();
            mNativeAd = null;
            isShowed = false;
            notifyCloseAd();
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            showBannerView();
        }
    }

    private void showBannerView() {
        log(" showBannerView ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mNativeBannerView != null) {
                        // A view that is already attached elsewhere is detached first, because an
                        // Android view can have only one parent.
                        ViewGroup parent = (ViewGroup) mNativeBannerView.getParent();
                        if (parent != null) {
                            parent.removeView(mNativeBannerView);
                        }

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        addAdView(mNativeBannerView, params);
                    }
                }
            });
        }
    }

    AdLoadListener<NativeAd> adLoadListener = new AdLoadListener<NativeAd>() {
        @Override
        public void onError(@NonNull AdError adError) {
            log("onError : " + adError.getMessage());
            // Results that arrive after the timeout are not reported.
            if (!isTimeOut) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    notifyRequestAdFail("onError");
                }
            }
        }

        @Override
        public void onAdLoaded(@NonNull NativeAd nativeAd) {
            if (!isTimeOut) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    if (nativeAd != null) {
                        log("onAdLoaded");
                        mNativeAd = nativeAd;
                        if (isBidding()) {
                            // In bidding mode a missing or non-positive bid fails the request. The
                            // SDK price is divided by 1000, so 2500 becomes 2.5.
                            if (mNativeAd.getBid() != null && mNativeAd.getBid().getPrice() > 0) {
                                double price = mNativeAd.getBid().getPrice() / 1000.0;
                                renderBannerView(true, price);
                            } else {
                                notifyRequestAdFail("bidding price null");
                                return;
                            }
                        } else {
                            renderBannerView(false, 0);
                        }
                        isloaded = true;
                    } else {
                        notifyRequestAdFail("nativeAd null");
                    }
                }
            }
        }
    };

    private void renderBannerView(boolean isBidding, double price) {
        if (!isTimeOut) {
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                Activity activity = (Activity) ctx;
                // Rendering creates views, so it runs on the UI thread; success or failure is
                // reported later by RenderResultCallback.
                activity.runOnUiThread(new NativeBannerRenderTask(this, isBidding, price));
            }
        }
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double price, String adViewId, Map<String, Object> extraInfo) {
        super.receiveBidResult(isWinBid, price, adViewId, extraInfo);
        if (isBidding()) {
            if (mNativeAd != null && mNativeAd.getBid() != null) {
                AdBid adBid = mNativeAd.getBid();
                if (isWinBid) {
                    adBid.notifyWin(0, "");
                } else {
                    // The received price is multiplied by 1000, the inverse of the division in
                    // onAdLoaded, so 2.5 becomes 2500.
                    adBid.notifyLoss(price * 1000, "", 101);
                }
            }
        }
    }
}
