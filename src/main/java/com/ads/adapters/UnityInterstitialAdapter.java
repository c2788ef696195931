/*
 * Shows Unity Ads interstitials. The config gives a game id and a placement id, and the SDK is
 * initialised before the placement is loaded. The adLoaded flag is the only ready state. The load
 * listener sets it, and it is cleared on timeout, on cache clear and as soon as a show is posted.
 * The show listener maps start, click, completion and failure onto the base class notify calls,
 * and a show failure is also reported as a close.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.jh.utils.LogUtils;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAdapter extends BaseInterstitialAdapter {

	public static final int ADPLAT_ID = 642;
	private  String placementId = null;
	private boolean adLoaded = false;

	private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {

		@Override
		public void onUnityAdsAdLoaded(String placementId) {
			log("onUnityAdsAdLoaded s "+placementId);
			// The flag guards against a repeated load callback, so success is reported only once
			// per load.
			if (!adLoaded) {
				adLoaded = true;
				notifyRequestAdSuccess();
			}
		}

		@Override
		public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
			log("onUnityAdsFailedToLoad 广告 error :" + error.name());
			notifyRequestAdFail(message);
		}
	};

	private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {

		@Override
		public void onUnityAdsShowStart(String s) {
			log("onUnityAdsShowStart  ");
			notifyShowAd();
		}

		@Override
		public void onUnityAdsShowClick(String s) {
			log("onUnityAdsShowClick  ");
			notifyClickAd();
		}

		@Override
		public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
			log("onUnityAdsShowComplete  ");
			notifyCloseAd();
		}

		@Override
		public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
			log("onUnityAdsShowFailure error: "+message);
			notifyShowAdError(0, message);
			notifyCloseAd();
		}
	};

	public UnityInterstitialAdapter(Context context, config.AdPlatConfig3 pf, config.AdPlatConfig platConf,
                                    listener.AdRequestCallback adRequestCallback) {
		super(context, pf, platConf, adRequestCallback);
	}

	private void log(String msg) {
		LogUtils.LogDByDebug(adPlatConfig.platId + "------Unity Interstitial " + msg);
	}

	@Override
	public boolean isLoaded() {
		log("isLoaded "+adLoaded);
		return adLoaded;
	}
	@Override
	public int getShowOutTime() {
		// While the stored flag is unset or false, the show timeout is 60000 ms. Otherwise the
		// base class value is used.
		boolean isShow = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false);
		if (!isShow) {
			log("getShowOutTime unity set 60 s");
			//最长1分钟
            return 60000;
        }
        return super.getShowOutTime();
	}


    @Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		// The flag is left unchanged when the context is missing or the Activity is finishing.
		if (ctx == null || ((Activity) ctx).isFinishing())
			return;
		adLoaded = false;
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut 请求超时");
		adLoaded = false;
		finish();
	}

	@Override
	public boolean startRequestAd() {
		// The config holds "gameId,placementId". The placement id is kept in a field because
		// startShowAd needs it later.
		String[] ss = adPlatConfig.adIdVals.split(",");
		if (ss.length < 2) {
			return false;
		}
		final String gameId = ss[0];
		placementId = ss[1];
		UnitySdkInitManager.getInstance().initSDK(ctx, gameId, new BaseSdkInitManager.AdapterInitListener() {
			@Override
			public void onInitSucceed(Object o) {
				log("广告开始请求 placementId:"+placementId);
				// The flag is cleared just before each load so a stale success cannot mark the new
				// placement as ready.
				adLoaded = false;
				UnityAds.load(placementId, mUnityLoadListener);
			}

			@Override
			public void onInitFail(Object o) {

			}
		});
		return true;
	}

	@Override
	public void startShowAd() {
		log("startShowAd 展示广告");
		if (ctx == null || ((Activity) ctx).isFinishing())
			return;
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				log("startShowAd:"+placementId);
				UnityAds.show((Activity) ctx, placementId,mUnityShowListener);
			}
		});
		// The flag is cleared as soon as the show is posted, before it runs, so isLoaded returns
		// false straight away and the same ad cannot be shown twice.
		adLoaded = false;
	}
}
