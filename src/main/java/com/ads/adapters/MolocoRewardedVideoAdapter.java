/*
 * Serves rewarded video ads through the Moloco SDK for this adapter framework. startRequestAd
 * reads an app id and an ad unit id from the config and initialises the SDK. The init callback
 * then creates a rewarded interstitial and loads it with one listener object. That same listener
 * later receives the show events, turns them into the base class notify calls, and sets the isLoad
 * flag that isLoaded and startShowAd check. onFinishClearCache destroys the ad and drops the
 * listener.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtils;
import com.moloco.sdk.adapter.AdLoadExtensionsKt;
import com.moloco.sdk.adapter.mediation.MediationType;
import com.moloco.sdk.publisher.AdFormatType;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MolocoRewardedVideoAdapter extends BaseFullScreenAd {

	public static final int ADPLAT_ID = 283;
	private static final String TAG = "------Moloco Video ";
	private RewardedInterstitialAd videoAd = null;
	private MolocoVideoListener videoAdListener = null;
	private boolean isLoad = false;

	public MolocoRewardedVideoAdapter(Context ctx, config.AdPlatConfig4 pf, config.AdPlatConfig platConf,
                                      listener.AdEventCallback listener) {
		super(ctx, pf, platConf, listener);
	}

	private void log(String msg) {
		LogUtils.LogDByDebug(adPlatConfig.platId + TAG + msg);
	}

	/**
	 * Ready only when an ad object exists and its load has succeeded.
	 */
	@Override
	public boolean isLoaded() {
		if(null != videoAd)
		{
			return isLoad;
		}else
		{
			return false;
		}
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		if(null != videoAdListener) {
			videoAdListener = null;
		}
		if (null != videoAd) {
			videoAd.destroy();
			videoAd = null;
		}
	}

	@Override
	public boolean startRequestAd() {
		// The context is cast to Activity here and in the callbacks, so the adapter requires an
		// Activity context.
		if (ctx == null || ((Activity) ctx).isFinishing())
			return false;
		log("startRequestAd ");
		// The config holds "appId,adUnitId". For example, "abc,123" gives appId abc and adId 123.
		// Extra fields are ignored, and fewer than two reject the request.
		String[] ss = adPlatConfig.adIdVals.split(",");
		if (ss.length < 2) {
			log("参数配置错误 ");
			return false;
		}
		final String appId = ss[0];
		final String adId = ss[1];
		SdkInitManager.getInstance().initSDK(ctx, appId, new BaseSdkInitManager.AdapterInitListener() {
			@Override
			public void onInitSucceed(Object o) {
				loadInter(adId);
			}

			@Override
			public void onInitFail(Object o) {

			}
		});
		// Returning true means only that init was requested. Load success or failure arrives later
		// through the listener.
		return true;
	}


	private void loadInter(final String adUnitId){

		// The SDK hands back either an ad or a creation error. A null ad is reported as a request
		// failure with an empty message.
		Moloco.createRewardedInterstitial(adUnitId, null, new Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(RewardedInterstitialAd ad, MolocoAdError.AdCreateError error) {
				Unit unit = Unit.INSTANCE;
				if (ad == null) {
					notifyRequestAdFail("");
                } else {
					videoAd = ad;
                	// isLoad is reset for the new ad object until onAdLoadSuccess sets it.
                	isLoad = false;
					videoAdListener = new MolocoVideoListener();
					AdLoadExtensionsKt.loadAd(videoAd,(Activity)ctx, AdFormatType.REWARDED, adUnitId,"",
                            "MOLOCO_SDK_ADMOB", "22.6.0",videoAdListener, MediationType.CUSTOM_ADMOB,"");
                }
                return unit;
            }
        });
	}

	/**
	 * One instance handles both load results and show events, so the same object passed to loadAd
	 * is the one passed to show.
	 */
	private class MolocoVideoListener implements AdLoad.Listener, RewardedInterstitialAdShowListener {

		@Override
		public void onAdClicked(@NonNull MolocoAd ad) {
			log("onAdClicked");
			notifyClickAd();
		}

		@Override
		public void onAdHidden(@NonNull MolocoAd ad) {
			log("onAdHidden");
			notifyCloseVideoAd();
		}

		@Override
		public void onAdLoadFailed(@NonNull MolocoAdError loadError) {
			// Load results that arrive after the request timeout, or after the Activity has gone,
			// are dropped.
			if (isTimeOut) {
				return;
			}
			if (ctx == null || ((Activity) ctx).isFinishing())
				return;
			isLoad = false;
			log("onAdLoadFailed " + loadError.getErrorType() + " msg: " + loadError.getDescription());
			notifyRequestAdFail("onAdLoadFailed");
		}

		@Override
		public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
			if (isTimeOut) {
				return;
			}
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			isLoad = true;
			log("onAdLoadSuccess ");
			notifyRequestAdSuccess();
		}

		@Override
		public void onAdShowFailed(@NonNull MolocoAdError showError) {
			log("onAdShowFailed");
			notifyShowAdError(showError.getErrorType().getErrorCode(),showError.getDescription());
		}

		@Override
		public void onAdShowSuccess(@NonNull MolocoAd ad) {
			log("onAdShowSuccess");
			notifyVideoStarted();
		}

		@Override
		public void onRewardedVideoCompleted(@NonNull MolocoAd ad) {
			log("onRewardedVideoCompleted");
		}

		@Override
		public void onRewardedVideoStarted(@NonNull MolocoAd ad) {
			log("onRewardedVideoStarted");
		}

		@Override
		public void onUserRewarded(@NonNull MolocoAd ad) {
			log("onUserRewarded");
			// The reward is reported before completion, and this pair is the only place either is
			// sent. onRewardedVideoCompleted only logs.
			notifyVideoRewarded("");
			notifyVideoCompleted();
		}
	}

	@Override
	public void startShowAd() {
		log(" startShowAd");
		if (ctx == null || ((Activity) ctx).isFinishing())
			return;
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// State is checked again inside the UI-thread task because the ad may have been
				// cleared between posting and running.
				if (videoAd == null || !isLoaded() || videoAdListener == null) {
					return;
				} else {
					videoAd.show(videoAdListener);
				}
			}
		});

	}
}
