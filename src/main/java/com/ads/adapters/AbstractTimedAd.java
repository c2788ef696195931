/*
 * Runs one ad request through a state machine whose timers all live on a main-thread handler.
 * handle or handleBidder starts the flow. startLoadHotSplash checks its preconditions, enters
 * STATE_REQUEST, arms TimeDownRunnable and runs the subclass's startRequestAd on a background
 * task. Subclasses answer through notifyRequestAdSuccess, notifyRequestAdFail or notifyBidPrice,
 * which cancel the pending timers and forward the result to the AdCoreListener. For preloaded C2S
 * bids, BidTimeDownRunnable forces a zero price if no price arrives in time. mState, isTimeOut,
 * isBidTimeOut and the handler are shared by all these paths, so stopLoad drops every pending
 * callback and makes later load attempts fail.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.utils.DisplayUtils;
import com.jh.utils.CommonUtils;
import com.jh.utils.ShowCountUtils;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;

import bid.BidRequest;
import config.AdPlatConfig;
import config.AdPlatConfig3;
import config.AdzConfig3;
import listener.AdCoreListener;

/**
 * 定时广告基类
 *
 */
public abstract class AbstractTimedAd extends BaseAdAdapter {

    protected ViewGroup rootView;
    // 标记是否调用开始才调用的stopload
    private boolean mStopLoad = false;

    /**
     * Bound to the main looper, so every timeout and every delayed success or failure callback
     * runs on the UI thread.
     */
    private Handler mHandler;// 定时器
    protected AdCoreListener coreListener;

    /**
     * The context is later cast to Activity, so callers must pass an Activity. The handler is
     * always bound to the main looper, whichever thread calls this constructor.
     */
    public AbstractTimedAd(ViewGroup rootView, Context ctx,
                           AdzConfig3 adzConfig,
                           AdPlatConfig platConfig,
                           AdCoreListener listener) {
        this.ctx = ctx;
        this.rootView = rootView;
        this.adzConfig = adzConfig;
        this.adPlatConfig = platConfig;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.coreListener = listener;
    }

    private void
    setLoadFail(String msg) {
        mState = STATE_FAIL;// 请求失败状态
    }


    /**
     * 显示广告view
     *
     * @param view
     */
    public void addAdView(View view) {
        // 50 dp converted to pixels for the screen density; for example, 100 px at density 2.0.
        int height = DisplayUtils.dip2px(ctx, 50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addAdView(view, params);
    }

    /**
     * Replaces whatever rootView holds with the ad. It does nothing once the request has timed
     * out, or when the ad or the root view is null. Off the main thread, the swap is posted to the
     * activity's UI thread and is skipped if the activity is finishing.
     */
    public void addAdView(final View ad, final RelativeLayout.LayoutParams params) {
        if (isTimeOut) {
            return;
        }
        if (ad == null) {
            return;
        }

        if (rootView == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            rootView.removeAllViews();
            rootView.addView(ad, params);

        } else {
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeAllViews();
                        rootView.addView(ad, params);
                    }
                });
            }
        }
    }


    @Override
    public void receiveBidResult(boolean isWin, double outbidPrice, String lossA,
                                 Map<String, Object> extParams) {
        // Set before delegating, so checkReceiveBidResult will not deliver a second result for the
        // same bid.
        isReceiveBidResult = true;
        super.receiveBidResult(isWin, outbidPrice, lossA, extParams);
    }

    /**
     * 抽象方法，广告请求
     */
    public abstract boolean startRequestAd();

    /**
     * 开始展示广告
     */
    public abstract void startShowAd();



    /*
     * 请求超时
     */
    private Runnable TimeDownRunnable = new Runnable() {
        // Fires when getReqOutTime elapses with no result. Non-bidding ads record a failed
        // request. A live bid, meaning bidding but not a preload, sets isTimeOut, which makes
        // addAdView, notifyShowAd and notifyBidPrice ignore later calls, and reports a zero price.
        // An adapter still in STATE_REQUEST becomes STATE_FAIL; a live C2S bid then only records
        // the failed request, and every other type reports a timeout failure.
        @Override
        public void run() {

            if (!isBidding()) {
                // 非竞价模式
                recordAdReqInterReceiveMessage(false);
            }

            if (isBidding() && !isPreLoadBid()) {
                isTimeOut = true;
                // 竞价广告
                setBidAdPrice(0);
                if (coreListener != null) {
                    coreListener.onBidPrice(AbstractTimedAd.this);
                }
            }


            if (mState == BaseAdAdapter.STATE_REQUEST) {
                mState = STATE_FAIL;// 请求失败状态
                if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                    // 提前结束 竞价广告
                    recordAdReqInterReceiveMessage(false);
                } else {
                    reportTimeOutFail();
                }
            }
        }
    };
    /*
     * 竞价请求超时
     */
    private Runnable BidTimeDownRunnable = new Runnable() {

        // Fires when a preloaded C2S bid gets no price within its window. isBidTimeOut makes
        // notifyBidPrice ignore late prices, and the listener receives a zero bid.
        @Override
        public void run() {
            isBidTimeOut = true;

            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(AbstractTimedAd.this);
            }
            recordAdReqInterReceiveMessage(false);
        }
    };

    /**
     * 请求广告
     */
    @Override
    public boolean handle(int index) {

        // Refreshes the configuration before the bidding type is read below.
        setNewConfig();

        // A live C2S bid was already loaded through handleBidder, so this branch only reports the
        // request and posts success. Both branches return false.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            reportRequestAd();
            notifyRequestAdSuccess();
            return false;
        }

        startLoadHotSplash();
        return false;
    }

    /**
     * Falls back to 5 only for negative values; a count-down of 0 is kept.
     */
    public double getCountDown() {
        double countDown = ((AdPlatConfig3) adzConfig).countDown;
        if (countDown < 0) {
            countDown = 5;
        }
        return countDown;
    }

    /**
     * 销毁广告
     */
    public void finish() {
        //资源释放
        onFinishClearCache();
    }


    /**
     * 停止请求广告
     */
    @Override
    public void stopLoad() {
        // 避免请求超时和废弃的广告回调
        mStopLoad = true;
        // A null token removes every pending runnable: both timeouts and any delayed success or
        // failure posts.
        mHandler.removeCallbacksAndMessages(null);// 不回调失败
    }

    /**
     * 开始请求广告
     */
    public void startLoadHotSplash() {
        // The checks run in this order: finishing activity, an earlier stopLoad, the traffic limit
        // for non-bidding ads, then the show limit for WTF ads. The first two fail silently; the
        // last two notify the listener after 300 ms.
        mState = STATE_START;// 请求广告起始状态
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            mState = STATE_FAIL;
            return;
        }

        if (mStopLoad) {
            mState = STATE_FAIL; // 请求失败状态
            return;
        }

        if (!isBidding()) {
            // 非竞价广告，判断广告请求的流量
            boolean canReqInterAd = canReqInterAd();
            if (!canReqInterAd) {
                notifyOnReceiveAdFailed("canReqInterAd false");
                return;
            }

        }

        if (!canShowFourLimit() && getBiddingType() == AdsBidType.WTF) {
            notifyOnReceiveAdFailed("show four limit");
            return;
        }

        // notifyRequestAdSuccess and notifyRequestAdFail compare against this time to hold back
        // results that arrive within 500 ms of the start.
        mFirstRequestTime = System.currentTimeMillis();
        mState = STATE_REQUEST;// 请求普通广告状态
        // The timeout is armed before the SDK call starts. Every success, failure and failed-start
        // path removes it again.
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());

        // startRequestAd runs off the main thread. Its boolean only says whether the request was
        // started, not whether an ad was loaded.
        CommonUtils.getInstance().startAsyncTask(new Runnable() {

            @Override
            public void run() {
                boolean isStart = startRequestAd();

                if (isStart) {

                    if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                        // c2s,普通广告请求成功开始上报
                        notifyBidPriceRequest();

                    } else {
                        // 开始请求竞价广告 或者非c2m广告
                        if (isCacheRequest()) {
                            reportRequestAd();
                        }
                    }

                    if (getBiddingType() == AdsBidType.WTF) {
                        setNumCount(0);
                    }
                } else {
                    // When the request cannot even start, a C2S bidder still answers the
                    // listener's bid wait with its current price. The timeout is cancelled so no
                    // second failure follows.
                    if (getBiddingType() == AdsBidType.C2S) {
                        if (coreListener != null) {
                            coreListener.onBidPrice(AbstractTimedAd.this);
                        }
                    }
                    mHandler.removeCallbacks(TimeDownRunnable);
                    mState = STATE_FAIL;
                }

            }
        });
    }

    // 延迟回调请求失败
    private void notifyOnReceiveAdFailed(final String msg) {
        // The state becomes STATE_FAIL only when this runs, 300 ms later. stopLoad cancels it
        // along with everything else.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mState = STATE_FAIL;
                if (coreListener != null) {
                    coreListener.onReceiveAdFailed(AbstractTimedAd.this, msg);
                }
            }
        }, 300);
    }

    private long mFirstRequestTime;

    /**
     * Runs on the main thread after the 500 ms gate. Bidding ads always pass this check.
     * Non-bidding ads need STATE_REQUEST, so a success that arrives after a timeout or failure is
     * ignored.
     */
    private void delaySuccess() {
        if (mState != STATE_REQUEST && !isBidding()) {
            return;
        }
        mState = STATE_SUCCESS;// 请求成功状态

        mHandler.removeCallbacks(TimeDownRunnable);
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        reportRequestAdScucess();

        // For WTF ads the show counter is set to 1, and the traffic record counts the request as
        // filled.
        if (getBiddingType() == AdsBidType.WTF) {
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }
    }

    protected BidRequest preLoadBid() {
        return null;
    }

    @Override
    public BidRequest handleBidder() {
        // Resets per-bid state, so each auction starts with no bid timeout and a zero price.
        isBidTimeOut = false;
        setBidAdPrice(0);
        BidRequest preReqData = preLoadBid();
        if (preReqData != null) {
            // 预请求成功
            notifyBidPriceRequest();
        }
        // For a preloaded C2S bid, the window is the request timeout when preLoadBid returned
        // data. Otherwise it is 0, which posts BidTimeDownRunnable at once and yields a zero bid.
        // A live C2S bid loads the ad instead. Other types only return the preload data.
        if (getBiddingType() == AdsBidType.C2S) {
            if (isPreLoadBid()) {
                int timeOut = getReqOutTime();
                if (preReqData == null) {
                    timeOut = 0;
                }
                // 竞价时间
                mHandler.postDelayed(BidTimeDownRunnable, timeOut);
            } else {
                startLoadHotSplash();
            }
        }
        return preReqData;
    }

    @Override
    public void checkReceiveBidResult(boolean isWin, double outbidPrice, String lossA,
                                      Map<String, Object> extParams) {

        // Delivers a bid result at most once per auction, through receiveBidResult's flag.
        if (!isReceiveBidResult) {
            receiveBidResult(isWin, outbidPrice, lossA, extParams);
        }
    }

    /**
     * Accepted only while bidding and before either timeout has fired. Example with floorPrice 1.0
     * and a price of 0.8: the price request counts as successful, a lost bid is recorded at 1.0
     * plus a random amount below 0.01, and the listener then sees a price of 0.
     */
    public void notifyBidPrice(final double price) {
        if (isBidding() && !isBidTimeOut && !isTimeOut) {
            if (getBiddingType() == AdsBidType.C2S) {
                mHandler.removeCallbacks(BidTimeDownRunnable);
                mHandler.removeCallbacks(TimeDownRunnable);
            }
            setBidAdPrice(price);

            if (price > 0) {
                notifyBidPriceRequestSuccess();

                // 低于底价按竞价失败处理
                if (price < floorPrice) {
                    receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<>());
                    setBidAdPrice(0);
                }
            } else {
                notifyReportBidPriceRequestFail("price 0");
                setBidAdPrice(0);
            }

            if (coreListener != null) {
                coreListener.onBidPrice(AbstractTimedAd.this);
            }
        }

    }

    @Override
    public void notifyRequestAdFail(final String msg) {
        // Example: a failure 200 ms after mFirstRequestTime waits a further 500 ms and lands at
        // 700 ms. A failure at 600 ms runs on the next handler turn.
        long delay = System.currentTimeMillis() - mFirstRequestTime >= 500 ? 0 : 500;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(msg);

            }

        }, delay);
    }

    private void delayFail(String msg) {

        // Ignores a failure that follows a success, a timeout or an earlier failure.
        if (mState != STATE_REQUEST) {
            return;
        }

        mState = STATE_FAIL;

        mHandler.removeCallbacks(TimeDownRunnable);
        // A live C2S bid ends the auction early with a zero price instead of reporting an ad
        // failure.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            // 提前结束 竞价广告
            setBidAdPrice(0);
           if (coreListener != null){
               coreListener.onBidPrice(this);
           }
            recordAdReqInterReceiveMessage(false);

        } else {
            reportRequestAdFail(msg);
            // 请求广告失败
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(this, msg);
            }

        }

        if (!isBidding()) {
            // 非竞价广告,记录流量请求
            recordAdReqInterReceiveMessage(false);
        }
        setLoadFail("fail");

    }

    @Override
    public void notifyRequestAdSuccess() {
        // Same 500 ms gate as notifyRequestAdFail. The state check happens later, inside
        // delaySuccess.
        long delay = System.currentTimeMillis() - mFirstRequestTime >= 500 ? 0 : 500;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }

        }, delay);
    }

    /**
     * A success that carries a price goes through notifyBidPrice, not through the delayed success
     * path.
     */
    public void notifyRequestAdSuccess(double price) {
        notifyBidPrice(price);
    }

    public void notifyShowAd(final String extra, final int timeStamp) {
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
        reportShowAd(extra, timeStamp);

    }


    @Override
    public void notifyShowAd() {
        // Shows reported after the request timed out are dropped.
        if (isTimeOut) {
            return;
        }
        notifyShowAd(null, 0);
    }


    @Override
    public void notifyClickAd() {
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }

    }

    @Override
    public void notifyShowAdError(final int a, final String msg) {
        reportShowAdError(a, msg);

    }

    @Override
    public void notifyCloseAd() {

        adsOnInsertCloseNewEvent();
        // Puts the adapter back into STATE_START after the ad closes.
        mState = STATE_START;
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    @Override
    public Double getShowNumPercent() {
        // The show count stored under the key adzId_platId_2, divided by the platform's configured
        // percent.
        return ShowCountUtils.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_2")
                / adPlatConfig.percent;
    }

    @Override
    public abstract boolean isLoaded();

    public abstract void onFinishClearCache();

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
