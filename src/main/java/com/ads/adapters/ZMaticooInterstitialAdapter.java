/*
 * Loads and shows a Maticoo interstitial through the SDK's static InterstitialAd calls, all keyed
 * by the placement id held in mPid. startRequestAd takes "appKey,pid" from adIdVals and starts the
 * SDK, and the success callback runs loadInter, which registers mInterstitialAdListener and loads.
 * The listener turns SDK events into the base class notify calls, and isReportShowError limits a
 * display failure to one report per load.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.jh.utils.LogUtils;
import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;

import config.AdPlatConfig;
import config.AdPlatConfig3;
import listener.InterstitialAdEventCallback;

public class ZMaticooInterstitialAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_ID = 258;

    private final static String TAG = "------ZMaticoo Interstitial ";

    /**
     * Set by startRequestAd; isLoaded, startShowAd and onFinishClearCache all act on this
     * placement.
     */
    private String mPid;
    /**
     * Guards onAdDisplayFailed so each load reports at most one show error and close; loadInter
     * clears it.
     */
    private boolean isReportShowError = false;

    public ZMaticooInterstitialAdapter(Context context, AdPlatConfig3 adPlatConfig, AdPlatConfig platConfig, InterstitialAdEventCallback adEventCallback) {
        super(context, adPlatConfig, platConfig, adEventCallback);
    }
    
    private void log(String msg){
        LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from the SDK for this placement and is not tracked in this class.
        boolean isReady = InterstitialAd.isReady(mPid);
        return isReady;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the SDK ad for this placement and drops this adapter's listener reference.
        InterstitialAd.destroy(mPid);
        mInterstitialAdListener = null;
    }

    @Override
    public boolean startRequestAd() {
        if ((ctx == null)|| ((Activity) ctx).isFinishing()){
            return false;
        }
        log("startRequestAd ");
        String adIdVals = adPlatConfig.adIdVals;
        String[] adzArr = adIdVals.split(",");
        // Fewer than two comma-separated parts is a configuration error and refuses the request;
        // the first part, the app key, is used only for init.
        if (adzArr.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appKey = adzArr[0];
        mPid = adzArr[1];

        // True is returned once init has started. The load begins only in onInitSucceed, and
        // onInitFail does nothing, so a failed init reports no request failure.
        MaticooSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitManager.AdapterInitListener() {
            @Override
            public void onInitSucceed(Object o) {

                loadInter();
            }

            @Override
            public void onInitFail(Object o) {

            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");

        if ((ctx == null)|| ((Activity) ctx).isFinishing()){
            return;
        }

        ((Activity) ctx).runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Readiness is checked again on the UI thread just before showing.
                        if (isLoaded()) {
                            // 展示插屏广告
                            InterstitialAd.showAd(mPid);
                        }
                    }
                }
        );

    }
    /**
     * The listener is registered before loadAd so the load result reaches this adapter.
     */
    private void loadInter() {
        // 设置插屏广告监听
        InterstitialAd.setAdListener(mPid, mInterstitialAdListener);
        // 加载广告
        InterstitialAd.loadAd(mPid);
        // Each new load allows one more show-error report.
        isReportShowError = false;
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(String placementId) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
            String msg = "";
            // A null error gives an empty failure message.
            if (error != null){
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdDisplayed(String placementId) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
            String msg = "";
            if (error != null){
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdDisplayFailed " + msg);
            // Display failures after the first are ignored, so the base class sees only one error
            // and one close per load.
            if (isReportShowError){
                return;
            }

            isReportShowError = true;
            notifyShowAdError(0, msg);
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(String placementId) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(String placementId) {
            log("onAdClosed ");
            notifyCloseAd();
        }
    };

}
