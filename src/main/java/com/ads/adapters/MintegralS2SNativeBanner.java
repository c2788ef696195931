/*
 * Runs a server-to-server bidding native banner on the Mintegral SDK. First, preLoadBid reads
 * "appId,appKey,unitId" from the config and builds a bid request that carries the SDK buyer token.
 * Next, onBidResult keeps the returned result, its payload and its price. After that,
 * startRequestAd creates a bid native handler on the UI thread and loads that payload. The
 * listener then renders the first campaign into a NativeBannerView, and startShowAd registers and
 * attaches it. The calls depend on each other in that order through mPayload, mMBNativeHandler,
 * campaign and cacheNativeBannerView.
 */
package com.ads.adapters;

import static com.common.common.utils.ObjectUtil.ObjectToString;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.utils.LogUtils;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import bid.BidRequest;
import bid.BidResult;
import config.AdPlatConfig;
import config.AdzConfig3;
import listener.AdapterListener;

public class MintegralS2SNativeBanner extends BaseBannerAdapter {
    public final static int ADPLAT_S2S_ID= 136;//平台id
    private com.jh.view.NativeBannerView mNativeBannerView;
    private com.jh.view.NativeBannerView cacheNativeBannerView = null;
    private MBBidNativeHandler mMBNativeHandler;
    private String mAppid;
    private String mUnitid;
    /**
     * The latest bid result, kept so receiveBidResult can pass its win and loss URLs on. It stays
     * null until onBidResult runs, and while it is null no win or loss notice is sent.
     */
    private BidResult resultBidder;
    /**
     * The bid payload that bidLoad consumes. If it is empty, startRequestAd still creates the
     * handler but starts no load, so no listener callback follows.
     */
    private String mPayload;
    private Campaign campaign = null;
    public MintegralS2SNativeBanner(ViewGroup viewGroup, Context context, AdzConfig3 adzConfig,
                              AdPlatConfig adPlatConfig, AdapterListener adapterListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adapterListener);
    }



    private void log(String msg) {
        LogUtils.LogDByDebug(adPlatConfig.platId+"------Mintegral S2S Native Banner " + msg );
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // The result is stored before the price is announced, so a quick receiveBidResult already
        // finds the URLs.
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+ mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }
        if(campaign != null){
            campaign = null;
        }
        if (cacheNativeBannerView != null){
            cacheNativeBannerView = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String content = adPlatConfig.adIdVals;
        // The config splits into app id, app key and unit id. For example, "a,b,c" gives app id
        // "a" and unit id "c". With fewer than three parts no bid request is made.
        String[] apps = content.split(",");
        if (apps.length < 3) {
            return null;
        }
        mAppid = apps[0]; //应用 id
        mUnitid = apps[2]; //广告 id
        // The context is cast to Activity, so it must be one. A finishing activity yields no
        // request.
        if (TextUtils.isEmpty(mUnitid)
                || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // When the SDK is not yet initialised, this call only starts initialisation and returns
        // null. A bid can be made only on a later call, once isInit reports true.
        if (!MintegralManager.getInstance().isInit()) {
            MintegralManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The SDK buyer uid is sent as the bid token.
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid "+ buyerid);
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(ObjectToString(15))
                .setAdzTag(ObjectToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_16.9.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String type, Map<String, Object> extMap) {
        super.receiveBidResult(isWin, price, type, extMap);
        // The base class is always informed. The win or loss notice needs the stored nurl and
        // lurl, so it is skipped when no bid result exists.
        if(null == resultBidder) return;
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), price, type);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String content = adPlatConfig.adIdVals;
        String[] apps = content.split(",");
        if (apps.length < 3) {
            return false;
        }
        String appid = apps[0]; //应用 id
        String appkey = apps[1]; //appkey
        String unitid = apps[2]; //广告 id
        log(" unitid: " + unitid);
        // Unlike preLoadBid, this method also requires a non-empty app id.
        if (TextUtils.isEmpty(appid)
                || TextUtils.isEmpty(unitid)
                || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitid);
                // The request asks for exactly one campaign and allows video.
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                // The listener is attached before bidLoad so that load callbacks reach it.
                mMBNativeHandler.setAdListener(mNativeAdListener);
                if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)) {
                    mMBNativeHandler.bidLoad(mPayload);
                }
            }
        });

        return true;
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // Only the first campaign is used. An empty list, or a campaign with no app name, is
            // reported as a material error.
            if (list != null && !list.isEmpty()) {
                campaign = list.get(0);
                if (campaign != null && !TextUtils.isEmpty(campaign.getAppName())) {
                    String url = campaign.getImageUrl();
                    if (TextUtils.isEmpty(url)) {
                        notifyRequestAdFail("url is null");
                        return;
                    }

                    String title = campaign.getAppName();//标题
                    String desc = campaign.getAppDesc();//描述
                    String cta = campaign.getAdCall();//按钮文字
                    if (cta == null) {
                        // This fixed text is the fallback when the campaign has no call-to-action
                        // text.
                        cta = "look over now";
                    }
                    if (mMBNativeHandler != null) {
                        String creativeId = mMBNativeHandler.getCreativeIdWithUnitId() ;
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);
                    }
                    // If the activity is gone by load time, the method returns without reporting
                    // success or failure.
                    if (ctx == null
                            || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    MBAdChoice choice  =new MBAdChoice(ctx);
                    choice.setCampaign(campaign);
                    // The banner is built with render type 0, the campaign image as media, and an
                    // ad-choice view tied to the campaign.
                    mNativeBannerView = new com.jh.view.NativeBannerView.Builder()
                            .setRenderType(0)
                            .setNativeAdLayout(new RelativeLayout(ctx))
                            .setTitle(title)
                            .setMediaUrl(campaign.getImageUrl())
                            .setDesc(desc)
                            .setCtaText(cta)
                            .setAdOptionsView(choice)
                            .build(ctx);
                    mNativeBannerView.render(new com.jh.view.NativeBannerView.RenderListener() {
                        @Override
                        public void onRenderSuccess(com.jh.view.NativeBannerView nativeAdItemView) {
                            log("onRenderSuccess");
                            // The view is cached only on render success. startShowAd requires it
                            // to be non-null, so a failed render leaves nothing to show.
                            cacheNativeBannerView = nativeAdItemView;
                            notifyRequestAdSuccess();
                        }

                        @Override
                        public void onRenderFail(String s) {
                            log("onRenderFail: " + s);
                            notifyRequestAdFail("onRenderFail");
                        }
                    });

                } else {
                    log("素材加载错误");
                    notifyRequestAdFail("素材加载错误");
                }
            } else {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
            }
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // The SDK's impression callback counts as the show event.
            notifyShowAd();
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx == null
                || ((Activity) ctx).isFinishing()){
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler, the campaign and the rendered view must all exist. If any one is
                // missing, showing does nothing.
                if (mMBNativeHandler != null && campaign != null
                        && cacheNativeBannerView != null) {
                    // The view is registered with the handler before it is attached, so clicks and
                    // impressions on it are tracked.
                    mMBNativeHandler.registerView(cacheNativeBannerView, campaign);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The banner fills the parent's width and is centred.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, lp);
                }
            }
        });
    }
}
