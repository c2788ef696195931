/*
 * Loads and shows a Unity Ads placement as a full-screen ad, reporting each phase through the base
 * class's notify methods. startRequestAd reads the app id and placement from the config,
 * initialises Unity through UnitySdkInitManager, and loads the placement once init succeeds. The
 * load listener sets adLoaded and reports success once per load. startShowAd shows the ad on the
 * UI thread. The show listener maps failure, start, click and completion to video events, and
 * grants completion and reward only after playback actually started.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;
import com.jh.utils.LogUtils;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import config.AdPlatConfig;
import config.AdPlatConfig4;
import listener.AdEventCallback;

public class UnityInterstitialToVideoAd extends BaseFullScreenAd {
	// 渠道ID
	public final static int ADPLAT_ID = 244;
	public final static String TAG = "------Unity Inters To Video ";

	private boolean adLoaded = false;
	private String placementId = null;
	private volatile boolean canReportVideoComplete = false;

	public UnityInterstitialToVideoAd(Context context, AdPlatConfig4 adzConfig, AdPlatConfig platConfig,
                                      AdEventCallback adapterListener) {
		super(context, adzConfig, platConfig, adapterListener);

	}

	private void log(String msg) {
		LogUtils.LogDByDebug(adPlatConfig.platId + "------Unity Inters To Video " + msg);
	}

	@Override
	public int getShowOutTime() {
		// Unless the stored flag is true, the show timeout is a fixed 60,000 ms instead of the
		// base value.
		boolean netUnityWorks = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false);
		if (netUnityWorks) {
			return super.getShowOutTime();
		}
		log("getShowOutTime unity set 60 s");
		return 60000;
	}

	@Override
	public boolean isLoaded() {
		log("isLoaded " + adLoaded);
		return adLoaded;
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		// The loaded flag is cleared only while the activity is still alive.
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			adLoaded = false;
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void requestTimeOut() {

		log("requestTimeOut " + "请求超时");
		adLoaded = false;
		finish();// 请求广告阶段加载超时
	}

	@Override
	public boolean startRequestAd() {

		// Example: "123,abc" gives app id 123 and placement abc. A value with fewer than two
		// parts, such as "123," after split drops the trailing empty part, or an empty placement
		// makes the request fail to start.
		String[] adIdVals = adPlatConfig.adIdVals.split(",");
		if (adIdVals.length < 2) {
			return false;
		}
		String appId = adIdVals[0];
		placementId = adIdVals[1];

		log("广告开始 pid : " + placementId);
		if (TextUtils.isEmpty(placementId)) {

			return false;
		}

		// An init failure produces no callback here, so nothing is loaded in that case.
		UnitySdkInitManager.getInstance().initSDK(ctx, appId, new BaseSdkAdapter.AdapterInitListener() {
			@Override
			public void onInitFail(Object msg) {

			}

			@Override
			public void onInitSucceed(Object obj) {

				log("广告正在请求 placementId:" +  placementId);
				// Cleared before each load, so the load listener will report the new load's
				// success.
				adLoaded = false;
				UnityAds.load(placementId, unityAdsLoadListener);

			}
		});
		// Returns true as soon as init is requested; the load result arrives later through
		// unityAdsLoadListener.
		return true;
	}

	@Override
	public void startShowAd() {
		log("startShowAd " + "展示广告");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					log("startShowAd" + ":" + placementId);
					canReportVideoComplete = false;
					UnityAds.show((Activity) ctx, placementId, unityAdsShowListener);

				}
			});
			// Cleared right after the show is posted, so the ad counts as used even before
			// playback begins.
			adLoaded = false;
		}
	}

	private IUnityAdsLoadListener unityAdsLoadListener = new IUnityAdsLoadListener() {
		@Override
		public void onUnityAdsAdLoaded(String s) {
			log("onUnityAdsAdLoaded s " + s);
			// Stops a repeated load callback from reporting success twice.
			if (!adLoaded) {
				adLoaded = true;
				// 广告请求成功
				notifyRequestAdSuccess();
			}

		}

		@Override
		public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError error, String s1) {
			log("onUnityAdsFailedToLoad 广告 error :" + error.name());
			notifyRequestAdFail(s1);
		}

	};

	// Implement the IUnityAdsShowListener interface methods:
	private IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
		// A failed show reports the error and then a close, with no reward.
		@Override
		public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
			log("onUnityAdsShowFailure error: " + message);
			canReportVideoComplete = false;

			notifyShowAdError(0, message);
			notifyCloseVideoAd();

		}

		@Override
		public void onUnityAdsShowStart(String placementId) {
			log("onUnityAdsShowStart:" + placementId);
			// Set only when playback begins, so a completion without a start grants no reward.
			canReportVideoComplete = true;
			// 广告展示成功
			notifyVideoStarted();

		}

		@Override
		public void onUnityAdsShowClick(String placementId) {
			log("onUnityAdsShowClick:" + placementId);
			notifyClickAd();
		}

		@Override
		public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
			log("onUnityAdsShowComplete 广告关闭:" + placementId);
			// The close is reported whether or not a reward was granted.
			if (canReportVideoComplete) {
				notifyVideoCompleted();
				notifyVideoRewarded("");
			}
			notifyCloseVideoAd();
		}
	};

}
