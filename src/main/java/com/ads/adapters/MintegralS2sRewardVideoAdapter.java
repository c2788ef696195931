/*
 * Runs a server-to-server bid for a Mintegral rewarded video, then loads and shows the winning
 * creative. preLoadBid reads the app and unit ids from the comma-separated adIdVals and builds a
 * BidRequest that carries the SDK buyer token. It returns null whenever it cannot bid yet.
 * onBidResult keeps the returned BidResult and its payload. startRequestAd then creates an
 * MBBidRewardVideoHandler on the UI thread and loads from that payload, and rewardVideoListener
 * turns SDK events into the base class notify calls. receiveBidResult reports the auction outcome
 * using the stored result's win and loss URLs, and onFinishClearCache drops the handler.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.ObjectUtil;
import com.jh.utils.LogUtils;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

import bid.BidRequest;
import bid.BidResult;
import config.AdPlatConfig;
import config.AdPlatConfig4;
import listener.AdEventCallback;

public class MintegralS2sRewardVideoAdapter extends BaseFullScreenAd { 
	public static final int ADPLAT_S2S_ID = 789;
	
	/**
	 * Created in startRequestAd on the UI thread and cleared in onFinishClearCache; every use
	 * checks it for null first.
	 */
	private MBBidRewardVideoHandler mMTGRewardVideoHandler; 
	private String mAppid;
	private String mUnitid;
	/**
	 * Bid payload saved by onBidResult; startRequestAd loads only when it is non-empty.
	 */
	private String mPayload;
	/**
	 * Kept so receiveBidResult can read the win and loss notice URLs; until a bid result arrives,
	 * receiveBidResult stops after the base call.
	 */
	private BidResult resultBidder;
	public MintegralS2sRewardVideoAdapter(Context ctx,AdPlatConfig4 zAdConfig,AdPlatConfig platConfig,AdEventCallback listener) {super(ctx,zAdConfig,platConfig,listener);}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
	
	@Override
	public boolean isLoaded() {
		// True only when a handler exists and the SDK reports the bid creative ready, so false
		// before startRequestAd and after onFinishClearCache.
		return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady();
	}
	private void log(String msg)
	{
		LogUtils.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Video "+msg);
	}
	@Override
	protected BidRequest preLoadBid() {
		log(" preLoadBid");
		// adIdVals needs at least three comma-separated parts: the first is the app id, the second
		// is not read here, and the third is the unit id; for "a,b,c" mAppid is "a" and mUnitid is
		// "c".
		String adzIds = adPlatConfig.adIdVals;
		String[] adzArr = adzIds.split(",");
		if(adzArr.length < 3){
			return null;
		}
		mAppid = adzArr[0];
		mUnitid = adzArr[2];
		if (TextUtils.isEmpty(mUnitid)){
			return null;
		}
		// The cast assumes ctx is an Activity.
		if((ctx ==null)||((Activity)ctx).isFinishing())
			return null;
		// When the SDK is not set up yet, init is started with the full adIdVals and this round
		// returns no request, so a bid can only be made on a later call.
		if(!MintegralSdkManager.getInstance().isInit()) {
			MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
			return null;
		}
		// The SDK buyer token is sent as the request token.
		final String buyerId = BidManager.getBuyerUid(ctx);
		log(" preLoadBid buyerid "+buyerId);
		BidRequest bidRequest =  new BidRequest().setAppId(mAppid).setPlacementId(mUnitid)
				.setPlatId(ObjectUtil.ObjectToString(15))
				.setAdzTag(ObjectUtil.ObjectToString(adPlatConfig.platId)).setInstl(0).setToken(buyerId)
				.setSdkVer("MAL_16.9.91")
				.setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
		//判断是否开启底价竞价
		boolean isFloorBid = !TextUtils.equals("0",  (String) adzConfig.customParams.get("s2s_return_floor_price"));
		// Floor bidding is on unless the custom param s2s_return_floor_price is exactly "0"; a
		// missing value also turns it on, since it does not equal "0". When on, the request
		// carries the configured ad price as a USD floor.
		if(isFloorBid){
			bidRequest.setS2s_return_floor_price(isFloorBid);
			bidRequest.setBidFloor(getConfigAdPrice());
			bidRequest.setBidFloorCur("USD");	
		}
		return bidRequest;
	}

	@Override
	public void onBidResult(BidResult bidder) {
		log(" onBidResult");
		// The result and payload are stored before notifyBidPrice, so they are in place for the
		// later load and receiveBidResult.
		resultBidder = bidder;
		mPayload = resultBidder.getPayLoad();
		notifyBidPrice(resultBidder.getPrice());
		log(" onBidResult mPayload "+mPayload);
	}
	RewardVideoListener rewardVideoListener = new RewardVideoListener() {
		@Override
		public void onVideoLoadSuccess(MBridgeIds ids) {
			log("onVideoLoadSuccess:"+ids.getUnitId());
			// A success callback counts only if the handler also reports the bid ready; otherwise
			// it is turned into a request failure.
			if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
				String creativeId = mMTGRewardVideoHandler.getRequestId();
				String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
				log("creativeId:" + creativeId);
				log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
				setCreativeId(creativeId);
				notifyRequestAdSuccess();
			}else {
				notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
			}
		}

		/**
		 * Video Ad has loading failed information
		 * 
		 * @param errorMsg
		 */
		@Override
		public void onVideoLoadFail(MBridgeIds ids, String errorMsg) {
			log("onVideoLoadFail errorMsg = " + errorMsg);
			notifyRequestAdFail("errorMsg = " + errorMsg);
		}

		/**
		 * Activity has shown
		 *
		 */
		@Override
		public void onAdShow(MBridgeIds ids) {
			log("onAdShow");
			notifyVideoStarted();
		}

		/**
		 * Activity has shown onShowFail
		 * 
		 * @param errorMsg
		 */
		@Override
		public void onShowFail(MBridgeIds ids, String errorMsg) {
			log("onShowFail");
			// A failed show also reports a close, so the base class sees the video flow end as it
			// would on a normal close.
			notifyShowAdError(0, errorMsg);
			notifyCloseVideoAd();
		}

		/**
		 * Activity has closed
		 */
		@Override
		public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
			log("onAdClose");
			notifyCloseVideoAd();
		}

		/**
		 * Video Ad has been clicked
		 */
		@Override
		public void onVideoAdClicked(MBridgeIds ids) {
			log("onVideoAdClicked");
			notifyClickAd();
		}

		/**
		 * Video Ad has Completion
		 * 
		 * @param ids
		 */
		@Override
		public void onVideoComplete(MBridgeIds ids) {
			log("onVideoComplete");
			notifyVideoCompleted();
			// Completion is reported before the reward, and the reward carries an empty string.
			notifyVideoRewarded("");
		}
		// endcard展示回调
		@Override
		public void onEndcardShow(MBridgeIds ids) {
			log("onEndcardShow");
		}

	};

	@Override	
	public boolean startRequestAd() {
		log("广告开始");
		// Returns false when there is no usable Activity; true only means the load was scheduled,
		// and its outcome arrives through rewardVideoListener.
		if(ctx ==null || ((Activity)ctx).isFinishing())
			return false;
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new handler is built for each request with an empty placement id and the unit
				// id from preLoadBid; the listener is attached before loadFromBid so the load
				// callbacks reach this adapter.
				mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx,"",mUnitid);
				mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
				if (!TextUtils.isEmpty(mPayload) && null != mMTGRewardVideoHandler) {
					mMTGRewardVideoHandler.loadFromBid(mPayload);
				}
			}
		});	
		return true;
	}
 
	@Override 
	public void startShowAd() {
		log(" startShowAd");
		if((ctx ==null)||((Activity)ctx).isFinishing()){ 
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again on the UI thread because the handler may have been cleared between
				// the call and the run.
				if(mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
				  	mMTGRewardVideoHandler.showFromBid();
				}
			}
		});
	}
	
	@Override
	public void receiveBidResult(boolean isWin, double secondPrice, String failedCurrency, Map<String, Object> mapPrice) {
		super.receiveBidResult(isWin, secondPrice, failedCurrency, mapPrice);
		// Without a stored bid result there are no notice URLs to report, so only the base
		// handling runs.
		if(resultBidder == null)
			return;
		
		notifyDisplayWinner(isWin,resultBidder.getNurl(),resultBidder.getLurl(),secondPrice,failedCurrency);
	}

	@Override	
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}
	
	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		if(mMTGRewardVideoHandler != null){
	 		// The listener is detached first so late SDK callbacks no longer reach this adapter;
	 		// nulling the handler makes isLoaded false.
	 		mMTGRewardVideoHandler.setRewardVideoListener(null);
			mMTGRewardVideoHandler = null;}
	}
}
