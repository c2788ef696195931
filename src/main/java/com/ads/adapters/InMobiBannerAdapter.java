/*
 * Loads and shows an InMobi banner in a centred 320x50 dp container, in either plain or bidding
 * mode. startRequestAd reads the placement and numeric pid from the config and starts SDK init
 * when needed; otherwise it builds the banner on the UI thread and loads it. The listener then
 * reports success, with a price when bidding, or failure. startShowAd attaches the container to
 * the host view. The volatile flags startShowBannerAd and isNotifyShow let the show be reported
 * whether the impression callback comes before or after startShowAd. onFinishClearCache drops the
 * listener and destroys the container and banner.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.jh.utils.LogUtils;

import java.util.Map;

import config.AdPlatConfig;
import config.BannerAdzConfig;
import listener.AdapterListener;

public class InMobiBannerAdapter extends BaseS2SBannerAdapter {

    public static final int ADPLAT_ID = 106;
    public static final int ADPLAT_C2S_ID = 850;

    private InMobiBanner mBanner;
    /**
     * Numeric InMobi placement id, parsed from the second comma field of adIdVals.
     */
    private Long mPid;
    private RelativeLayout adContainer;

    public InMobiBannerAdapter(ViewGroup viewGroup, Context context, BannerAdzConfig adzConfig
            , AdPlatConfig config, AdapterListener callbackListener) {
        super(viewGroup, context, adzConfig, config, callbackListener);
    }


    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncating. For example, 50 dp at
     * density 2.75 gives 137.5 + 0.5 = 138.0, which becomes 138.
     */
    private int dp2px(int dpVal) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * Set when an impression arrives before startShowAd, so startShowAd reports the show itself.
     */
    private volatile boolean isNotifyShow = false;


    private void log(String msg) {
        String tag = "";
        // The log tag names the C2S variant when bidding, so both modes can be told apart in logs.
        if (isBidding()) {
            tag = adPlatConfig.platId + "------Inmobi C2S Banner ";
        } else {
            tag = adPlatConfig.platId + "------Inmobi Banner ";
        }
        LogUtils.LogDByDebug(tag + msg);
    }

    @Override
    public void onFinishClearCache() {
        if (bannerAdListener != null) {
            bannerAdListener = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
    }

    @Override
    public void onPause() {
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    @Override
    public void onResume() {
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    @Override
    public boolean startRequestAd() {
        String placeId = "";
        // adIdVals must hold at least "placement,pid". With fewer fields the request fails. A
        // non-numeric second field makes Long.parseLong throw NumberFormatException.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length >= 2) {
            placeId = ids[0];
            mPid = Long.parseLong(ids[1]);
            log("pid : " + mPid);
            if (TextUtils.isEmpty(placeId) || mPid == null) {
                return false;
            }
            // ctx is cast to Activity here and in the UI-thread posts, so the adapter requires an
            // Activity context.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // When the SDK is not yet initialized, init is started with the placement id and this
            // attempt reports failure instead of waiting.
            if (!InmobiInitManager.getInstance().isInit()) {
                InmobiInitManager.getInstance().initSDK(ctx, placeId, null);
                return false;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBanner = new InMobiBanner(ctx, mPid);
                    // With auto refresh off, new loads happen only through startRequestAd.
                    mBanner.setEnableAutoRefresh(false);
                    mBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
                    if (bannerAdListener != null) {
                        mBanner.setListener(bannerAdListener);
                    }

                    adContainer = new RelativeLayout(ctx);

                    // The same 320x50 dp params, centred in parent, size the container and are
                    // reused when adding the banner, so the banner takes the container's full
                    // size.
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                            dp2px(320),
                            dp2px(50));
                    adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adContainer.setLayoutParams(adParams);
                    if (mBanner != null) {
                        adContainer.addView(mBanner, adParams);
                        if (mBanner != null) {
                            mBanner.load();
                        }
                    }
                }
            });

            return true;
        } else {
            return false;
        }
    }

    private volatile boolean startShowBannerAd = false;

    @Override
    public void startShowAd() {
        log(" startShowAd startShowBannerAd " + startShowBannerAd);
        // Set before posting, so an impression arriving in the meantime calls notifyShowAd
        // directly.
        startShowBannerAd = true;

        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // adContainer is null when no request has built it yet or after
                    // onFinishClearCache; in that case nothing is added or reported.
                    if (adContainer != null) {
                        addAdView(adContainer);
                        if (isNotifyShow) {
                            notifyShowAd();
                        }
                    }
                }
            });
        }
    }

    private BannerAdEventListener bannerAdListener = new BannerAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo audMetaInfo) {
            // Loads that finish after the timeout or after the activity is finishing are dropped
            // without reporting success or failure.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoadSucceeded");
            if (audMetaInfo != null) {
                String creativeId = audMetaInfo.getCreativeID();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            if (isBidding()) {
                if (audMetaInfo != null && audMetaInfo.getBid() > 0) {
                    // The bid is divided by 1000 before reporting, so a bid of 2000 is reported as
                    // 2.
                    double ecpm = audMetaInfo.getBid() / 1000;
                    log("ecpm:" + ecpm);
                    notifyRequestAdSuccess(ecpm);
                } else {
                    // In bidding mode, a missing or non-positive bid counts as a failed request.
                    notifyRequestAdFail("bidding price null");
                }
            } else {
                notifyRequestAdSuccess();
            }

        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
            log("onAdLoadFailed: " + status.getMessage());
            notifyRequestAdFail(status.getMessage());
        }

        @Override
        public void onAdFetchFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Fetch callbacks only log; the request result is reported from onAdLoadSucceeded and
            // onAdLoadFailed.
            log(" onAdFetchFailed inMobiAdRequestStatus " + inMobiAdRequestStatus.getMessage());

        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo audMetaInfo) {
            log(" onAdFetchSuccessful " + (audMetaInfo != null ? audMetaInfo.getBid() / 1000 : ""));

        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            log("onAdDisplayed");
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            log("onAdDismissed");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
            log("onAdImpression startShowBannerAd " + startShowBannerAd);
            // If the show has started, the impression is reported now. Otherwise it is remembered
            // in isNotifyShow for startShowAd.
            if (startShowBannerAd) {
                notifyShowAd();
            } else {
                isNotifyShow = true;
            }
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            log("onUserLeftApplication");
        }
    };

}
