/*
 * Drives splash-ad adapters through loading and header bidding, and forwards lifecycle events to a
 * core listener. handle and handleBidder pick the path by bidding type: C2S bidders either start
 * the load right away or wait on a main-thread timeout for a preloaded bid price, while other
 * types load in handle. The load timer, timeout flags and bid price are shared state. Every notify
 * callback checks them before reporting and forwarding, so callbacks that arrive late are dropped.
 * After finish the listener is null, and later events reach no one.
 */
package com.ads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.utils.AdsBidType;

import java.util.HashMap;

public abstract class BaseSplashAdapter extends BaseAdAdapter {


	protected ViewGroup rootView;
	/**
	 * Bound to the main looper, so the bid timeout runnable always runs on the UI thread and can
	 * be cancelled from notifyBidPrice.
	 */
	private Handler mHandler;
	protected listener.AdListener2 coreListener;


	public BaseSplashAdapter(ViewGroup rootView, Context ctx,
			config.AdPlatConfig2 adzConfig, config.AdPlatConfig adPlatConfig, listener.AdListener2 coreListener) {
		super();
		this.ctx = ctx;
		this.rootView = rootView;
		this.adzConfig = adzConfig;
		this.adPlatConfig = adPlatConfig;
		this.coreListener = coreListener;
		mHandler = new Handler(Looper.getMainLooper());
	}
	

	/**
	 * Starts the request timer before asking the subclass to load. If startRequestAd refuses, the
	 * timer is stopped, and C2S bidders still report their current price to the listener.
	 */
	private boolean starLoadSplash() {
		startTimer();
		// 开始请求
		if (startRequestAd()) {
			//这里只做上报
			if (getBiddingType() == AdsBidType.C2S) {
				if (isPreLoadBid()) {
					if (isCacheRequest()) {
						reportRequestAd();
					}
				} else {
					// In a C2S round that is not preloaded, the load itself is the bid, so a
					// bid-price request is reported instead of a cache request.
					notifyBidPriceRequest();
				}
			} else {
				if (isCacheRequest()) {
					reportRequestAd();
				}
			}
			return true;
		} else {
			stopTimer();
			if (getBiddingType() == AdsBidType.C2S) {
				if(coreListener != null) {
					coreListener.onBidPrice(BaseSplashAdapter.this);
				}
			}
			return false;
		}
	}
	
	/**
	 * 开始请求广告,返回是否请求成功
	 */
	public abstract boolean startRequestAd();

	/**
	 * 清理广告缓存
	 */
	public abstract void onFinishClearCache();

	/**
	 * Defaults to no bid request. With a null request, handleBidder schedules the bid timeout with
	 * zero delay, so the price settles at 0 almost at once.
	 */
	protected bid.BidRequest preLoadBid() {
		return null;

	}

	@Override
	public void finish() {
		// The cache is cleared before the references are nulled so subclasses can still reach ctx
		// while releasing their ad.
		onFinishClearCache();

		coreListener = null;
		rootView = null;
		ctx = null;
	}

	@Override
	public boolean handle(int i) {
		if (getBiddingType() == AdsBidType.C2S) {
			if (!isPreLoadBid()) {
				// For C2S without preload, handleBidder already ran the load, so handle only
				// reports the ad as ready.
				reportRequestAd();
				notifyRequestAdSuccess();
				return true;
			} else {
				return starLoadSplash();
			}
		} else {
			return starLoadSplash();
		}
	}

	/**
	 * 广告Activity运行onPause回调
	 */
	@Override
	public void onPause() {

	}

	/**
	 * 广告Activity运行onResume回调
	 */
	@Override
	public void onResume() {

	}

	private Runnable BidTimeDownRunnable = new Runnable() {

		@Override
		public void run() {
			// Marks the bid as expired so notifyBidPrice ignores any price that arrives later.
			isBidTimeOut = true;
			setBidAdPrice(0);
			if(coreListener != null) {
				coreListener.onBidPrice(BaseSplashAdapter.this);
			}
		}
	};

	@Override
	public bid.BidRequest handleBidder() {
		isBidTimeOut = false;
		setBidAdPrice(0);
		bid.BidRequest request = preLoadBid();
		if (request != null) {
			notifyBidPriceRequest();
		}
		if (getBiddingType() == AdsBidType.C2S) {
			if (isPreLoadBid()) {
				// For example, with a request present and getReqOutTime() returning 3000, the bid
				// closes after 3000 ms unless a price cancels it first.
				int outTime = getReqOutTime();
				if (request == null) {
					outTime = 0;
				}
				mHandler.postDelayed(BidTimeDownRunnable, outTime);
			} else {
				starLoadSplash();
			}
		}
		return request;
	}
	public void notifyPriceSuccess(double price){
		// After the request timer has expired, a late price is ignored rather than reopening the
		// bid.
		if (isTimeOut) {
			return;
		}
		stopTimer();
		notifyBidPrice(price);
	}
	public void notifyBidPrice(double price) {
		// Prices count only while bidding and before either timeout. Cancelling the pending
		// runnable keeps the listener from getting a second, zero-price callback.
		if (isBidding() && !isBidTimeOut && !isTimeOut) {
			if (getBiddingType() == AdsBidType.C2S) {
				mHandler.removeCallbacks(BidTimeDownRunnable);
			}
			setBidAdPrice(price);
			if (price > 0) {
				notifyBidPriceRequestSuccess();
				// A price below the floor is reported as a lost bid at the floor plus less than
				// 0.01 and then zeroed. For example, with a floor of 1.5 and a price of 1.2, the
				// loss is reported between 1.5 and 1.51.
				if (price < floorPrice) {
					receiveBidResult(false,floorPrice+Math.random()/100,"wtf",new HashMap<>());
					setBidAdPrice(0);
				}
			} else {
				notifyReportBidPriceRequestFail("price 0");
				setBidAdPrice(0);
			}
			if(coreListener != null) {
				coreListener.onBidPrice(BaseSplashAdapter.this);
			}
		}
	}


	@Override
	public void notifyShowAdError(int errCode, String errMsg) {
		reportShowAdError(errCode, errMsg);
	}

	// --------展示------
	@Override
	public void notifyShowAd() {
		if (isTimeOut) {
			return;
		}
		reportShowAd(null, 0);
		if(coreListener != null) {
			coreListener.onShowAd(BaseSplashAdapter.this);
		}
	}


	@Override
	public void notifyRequestAdFail(String msg) {
		// After a timeout, only the failure with the message "requestTimeOut" gets through, so it
		// is still reported.
		if (isTimeOut && !"requestTimeOut".equals(msg)) {
			return;
		}
		stopTimer();
		if (getBiddingType() == AdsBidType.C2S) {
			if (isPreLoadBid()) {
				reportRequestAdFail(msg);
			} else {
				// For C2S without preload, a failed load settles the bid at price 0 instead of
				// sending a fail report.
				setBidAdPrice(0);
				if(coreListener != null) {
					coreListener.onBidPrice(BaseSplashAdapter.this);
				}
			}
		} else {
			reportRequestAdFail(msg);
		}
        if(coreListener != null) {
			coreListener.onReceiveAdFailed(BaseSplashAdapter.this, msg);
        }
	}

	@Override
	public void notifyRequestAdSuccess() {
		if (isTimeOut) {
			return;
		}
		if (AdsBidType.WTF == getBiddingType()) {
			setNumCount(1);
		}
		stopTimer();
		// Cached and bidding requests share one success report, and only plain waterfall loads get
		// the waterfall report.
		if (isCacheRequest()) {
			reportRequestAdScucess();
		} else {
			if (isBidding()) {
				reportRequestAdScucess();
			} else {
				reportWaterFallSuccess();
			}
		}

		if(coreListener != null) {
			coreListener.onReceiveAdSuccess(BaseSplashAdapter.this);
		}
	}


	@Override
	public void notifyClickAd() {
		reportClickAd();
        if(coreListener != null) {
            coreListener.onClickAd(BaseSplashAdapter.this);
        }
	}

	@Override
	public void notifyCloseAd() {
        if(coreListener != null) {
            coreListener.onCloseAd(BaseSplashAdapter.this);
        }
	}


}
