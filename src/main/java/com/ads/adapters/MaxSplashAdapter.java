/*
 * Loads and shows an app-open splash ad through the AppLovin MAX SDK and relays its events to the
 * splash base class. startRequestAd reads the ad unit id and waits for MaxSdkManager to
 * initialise. loadAd then builds a fresh MaxAppOpenAd wired to the load, revenue and creative-id
 * listeners. On load, the winning network name sets the reported platform ids, the reporting flags
 * and the extra report parameters. Paid revenue is reported later on a delayed main-thread task.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.jh.bean.MaxPriceBean;
import com.jh.report.BiddingReporter2;
import com.jh.utils.AppPurchaseReporter;
import com.jh.utils.AppPurchaseReporter.PurchaseData;
import com.jh.utils.MaxPidManager;
import com.jh.utils.MaxPriceManager;

import java.util.HashMap;

public class MaxSplashAdapter extends SplashAdapterBase {
	public static final int ADPLAT_ID = 760;
	public static final int ADPLAT_C2S_ID = 859;
	private MaxAppOpenAd mMaxAppOpenAd;
	private config.VirIdConfig mVirIds = null;
	private String mPid;
	private String childPlacementId;
	/**
	 * Raw SDK revenue of the last load, reset to 0 in loadAd and possibly raised to the floor by
	 * isErrorMetaPrice.
	 */
	private double ecpm = 0;
	private String adNetWorkName = "";
	/**
	 * Cleared at the start of each request and filled once the winning network is known.
	 */
	private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

	public MaxSplashAdapter(ViewGroup viewGroup, Context context, config.AdPlatConfig2 adPlatConfig2, config.AdPlatConfig adPlatConfig, listener.AdListenerHolder adListenerHolder) {
		super(viewGroup, context, adPlatConfig2, adPlatConfig, adListenerHolder);
	}

	private static final String TAG = "------Max HotSplash ";
	private void log(String msg) {
	}

	/**
	 * Has a side effect on ecpm: with a floor of 0.5 and a loaded revenue of 0.2 for the matched
	 * network, ecpm becomes 0.5 and true is returned. Any other network, or a revenue at or above
	 * the floor, leaves ecpm unchanged and returns false.
	 */
	private boolean isErrorMetaPrice(String networkName){
		double mPrice;
		if(isBidding()){
			mPrice = floorPrice;
		}else {
			mPrice = adPlatConfig.price;
		}
		// Facebook 返回价格低于底价时，按底价处理
		if(ecpm < mPrice && "Facebook".equalsIgnoreCase(networkName)){
			ecpm = mPrice;
			return true;
		}
		return false;
	}

	@Override
	protected int getMediationType() {
		return 3;
	}

	@Override
	protected String getAdNetworkName() {
		return adNetWorkName;
	}

	@Override
	public HashMap<String, Object> getExtraReportParameter() {
		return extraReportParameter;
	}

	@Override
	public Integer getMaxExchangePlatId() {
		return isBidding() ? 871 : 805;
	}

	@Override
	public double getSDKPrice() {
		return ecpm;
	}

	@Override
	public boolean isCacheRequest() {
		return false;
	}

	@Override
	public boolean isLoaded() {
		return mMaxAppOpenAd != null && mMaxAppOpenAd.isReady();
	}

	@Override
	public boolean startRequestAd() {
		// The context is cast to Activity here and in the callbacks, so an Activity context is
		// required.
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			if(extraReportParameter.size() > 0){
				extraReportParameter.clear();
			}
			// Only the first value is used. A string made only of commas splits into zero
			// elements, hence the length check; an empty string gives one empty element, which the
			// isEmpty check catches.
			String[] adid = adPlatConfig.adIdVals.split(",");
			if (adid.length < 1){
				return false;
			}
			mPid = adid[0];
			log("广告开始 pid : " + mPid);
			if (TextUtils.isEmpty(mPid)) {
				return false;
			}
			adNetWorkName = "";
			setCreativeId("");
			boolean isSuc = MaxSdkManager.getInstance().InitAtRequest();
			if (!isSuc) {
				return false;
			}
			// True means only that initialisation has started; the load runs in onInitSucceed and
			// its outcome arrives through maxAdListener.
			MaxSdkManager.getInstance().initSDK(ctx, "", new BaseSdkAdapter.AdapterInitListener() {
				@Override
				public void onInitSucceed(Object o) {
					if (ctx == null || ((Activity) ctx).isFinishing()) {
						return;
					}
					log("onInitSucceed");
					loadAd();
				}

				@Override
				public void onInitFail(Object o) {
				}
			});
			return true;
		}
		return false;
	}

	private void loadAd(){
		if(mMaxAppOpenAd != null){
			mMaxAppOpenAd.destroy();
			mMaxAppOpenAd = null;
		}
		this.ecpm = 0;
		mMaxAppOpenAd = new MaxAppOpenAd(mPid, ctx);
		mMaxAppOpenAd.setListener(maxAdListener);
		mMaxAppOpenAd.setRevenueListener(maxAdRevenueListener);
		// Bidding reports both bid requests up front; the waterfall request report is left to load
		// success or failure.
		if(isBidding()){
			reportChildBidRequest();
			reportUnionBidRequest();
		}else {
			reportUnionRequest();
		}
		mMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
			@Override
			public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
				log("creativeId:"+creativeId);
				setCreativeId(creativeId);
			}
		});
		mMaxAppOpenAd.loadAd();
		setRotaRequestTime();
	}

	private MaxAdListener maxAdListener = new MaxAdListener() {
		@Override
		public void onAdClicked(MaxAd ad) {
			log("onAdClicked: ");
			notifyClickAd();
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			log("onAdLoadFailed： errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
			notifyShowAdError(error.getCode(),error.getMessage());
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			log("onAdDisplayed: ");
			notifyShowAd();
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			log("onAdHidden: ");
			notifyCloseAd();
		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError error) {
			// Results that arrive after a timeout, or while the activity is finishing, are dropped
			// so no late notification is sent.
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			log("onAdLoadFailed: "+"errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
			if (!isBidding()){
				reportRequestAd();
			}
			notifyRequestAdFail(error.getMessage());
		}

		@Override
		public void onAdLoaded(MaxAd ad) {
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			log("onAdLoaded ");
			String mSplashLoadName = "";
			if(ad.getNetworkName() != null){
				mSplashLoadName = ad.getNetworkName();
			}
			log("mSplashLoadName: " + mSplashLoadName);
			// These must be resolved before setBidPlatformId reads mVirIds and before startShowAd
			// saves prices under childPlacementId.
			childPlacementId = MaxPidManager.getInstance().getMaxBiddingReportPid(mSplashLoadName, ad.getNetworkPlacement(), adzConfig,mPid,isBidding());
			mVirIds = MaxPidManager.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
			ecpm = ad.getRevenue();
			// isErrorMetaPrice runs first, so ecpm is already raised before the ecpm <= 0 test.
			// The filled-value report still gets the raw revenue.
			if (isErrorMetaPrice(mSplashLoadName) || ecpm <= 0) {
				reportFilledValueEvent(mSplashLoadName,childPlacementId,ad.getRevenue());
				adNetWorkName = mSplashLoadName;
			}
			if(isBidding()){
				setBidPlatformId(mSplashLoadName);
				notifyRequestAdSuccess(ecpm);
				reportUnionBidRequestSuccess(ecpm);
			}else {
				setWFPlatformId(mSplashLoadName);
				notifyRequestAdSuccess();
			}
			MaxPriceBean maxPriceBean = MaxPriceManager.getInstance().getMaxPriceBean(ad,adzConfig, isBidding(),getMaxPricePlatId(mVirIds),getMaxPriceAdzPlat(mVirIds),ad.getRevenue());
			setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
			setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(),maxPriceBean.getPriceAdzPlat());
			reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);

		}
	};

	/**
	 * The AppLovin network and its exchange enable data reporting, and the exchange also adds its
	 * platform ids. Any other network disables data reporting. If virtual ids were found, bidding
	 * reports turn on only when their bidding flag is 1 and use the virtual ids; otherwise they
	 * stay off.
	 */
	private void setBidPlatformId(String mSplashLoadName) {
		switch (mSplashLoadName) {
			case "AppLovin":
				canReportData = true;
				break;
			case "APPLOVIN_EXCHANGE":
				extraReportParameter.put("platformId", getMaxExchangePlatId());
				extraReportParameter.put("isSubPlat", 3);
				extraReportParameter.put("pPlatId", adPlatConfig.platId);
				canReportData = true;
				break;
			default:
				canReportData = false;
				if (mVirIds != null) {
					if (mVirIds.bidding == 1) {
						canReportBidding = true;
					} else {
						canReportBidding = false;
					}
					extraReportParameter.put("platformId", mVirIds.platformId);
					extraReportParameter.put("adzPlat", mVirIds.adzPlat);
					extraReportParameter.put("adIdVals",mVirIds.virId);
					extraReportParameter.put("isSubPlat", 3);
					extraReportParameter.put("pPlatId", adPlatConfig.platId);
				}else {
					canReportBidding = false;
				}
				break;
		}
	}

	/**
	 * In waterfall mode only these two networks enable data reporting and send the request report.
	 */
	private void setWFPlatformId(String mSplashLoadName) {
		switch (mSplashLoadName) {
			case "AppLovin":
				canReportData = true;
				reportRequestAd();
				break;
			case "APPLOVIN_EXCHANGE":
				canReportData = true;
				extraReportParameter.put("platformId", getMaxExchangePlatId());
				extraReportParameter.put("isSubPlat", 3);
				extraReportParameter.put("pPlatId", adPlatConfig.platId);
				reportRequestAd();
				break;
			default:
				canReportData = false;
				break;
		}
	}

	private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
		@Override
		public void onAdRevenuePaid(MaxAd ad) {
			log("onAdRevenuePaid " + ad );
			if(ad == null){
				return;
			}
			String networkName = ad.getNetworkName();
			// For these two networks the price goes through reportAdvPrice and the creative id
			// comes from the adapter, not BiddingReporter2.
			boolean reportFault = TextUtils.equals(networkName, "AppLovin") || TextUtils.equals(networkName, "APPLOVIN_EXCHANGE");
			boolean isReport = MaxPriceManager.canReportPurchase(ad.getRevenue(), MaxPriceManager.getAdzPlatByName(networkName),
					adzConfig.priceFilterMap);
			String firstPid = ReportPidHelper.getReportPid(ad,adzConfig,isBidding());
			// The purchase report below is sent whatever the price filter decides, with isReport
			// passed along.
			if (isReport && ad.getRevenue() > 0) {
				// Per-million value: a revenue of 0.0015 gives 1500.0 before conversion to a
				// string.
				String adPrice = com.common.common.utils.ObjectUtil.ObjectToString(1000 * 1000 * ad.getRevenue());
				if(reportFault){
					reportAdvPrice(adPrice,1);
				}else {
					BiddingReporter2.getInstance().reportPrice(firstPid, adPrice,mPid);
				}
				reportUnionAdvPrice(adPrice);
			}
			PurchaseData purchaseData = new PurchaseData(ad.getRevenue(),adPlatConfig.platId, adzConfig.adzCode,networkName);
			purchaseData.setPrecisionTypeStr(ad.getRevenuePrecision());
			reportMaxValue(purchaseData,reportFault,firstPid,isReport);
		}
	};

	/**
	 * The runnable reads the creative id, rotation data and second prices when it runs, not when
	 * it is posted, so values set in the meantime are included.
	 */
	private void reportMaxValue(PurchaseData purchaseData, boolean reportFault, String firstPid, boolean isReport) {
		// 延迟 2 秒后上报收益数据
		Handler compileHandler = new Handler(Looper.getMainLooper());
		compileHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				purchaseData.setCreativeIdPrimary(creativeId);
				purchaseData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
				purchaseData.setSecond_price_max(getMaxSecondPrice());
				purchaseData.setSecond_price_backup(getMaxSecondPriceBackUp());
				if(reportFault){
					purchaseData.setCreativeId(creativeId);
				}else {
					// This local hides the creativeId field used in the other branch.
					String creativeId = BiddingReporter2.getInstance().getCreativeId(firstPid);
					purchaseData.setCreativeId(creativeId);
				}
				AppPurchaseReporter.getInstance().reportMaxAppPurchase(purchaseData,isReport);
			}
		},2000);

	}

	@Override
	public void startShowAd() {
		log("startShowAd ");

		BiddingReporter2.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(),
				getLosePrice(), getLosePlat());
		((Activity)ctx).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Readiness is checked again on the UI thread just before showing.
				if (isLoaded()) {
					mMaxAppOpenAd.showAd();
				}
			}
		});
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut");
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
	}
}
