/*
 * Runs one Mintegral server-to-server bid native banner through its whole lifecycle. preLoadBid
 * builds a bid request from the comma-separated adIdVals, and onBidResult stores the returned
 * payload and price. startRequestAd then creates an MBBidNativeHandler on the UI thread and loads
 * that payload, and the shared NativeAdListener turns the first returned Campaign into a rendered
 * NativeBannerView. startShowAd registers that view with the handler and adds it to the layout,
 * and onFinishClearCache releases the handler once an impression has been logged. Order matters:
 * with no stored payload startRequestAd creates the handler but never calls bidLoad, and with no
 * rendered view and campaign startShowAd does nothing.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bid.BidRequest;
import bid.BidResult;
import listener.AdCoreListener;
import com.common.common.utils.ObjectUtil;
import com.jh.utils.LogUtils;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;
import config.AdPlatConfig;
import config.AdzConfig3;

import java.util.List;
import java.util.Map;

/**
 * 描述：Mintegral S2S 原生 banner 广告的实例
 */
public class MintegralS2SNativeBannerAdapter extends AbstractTimedAd {

    // 平台ID
    public static final int ADPLAT_S2S_ID = 136;

    /**
     * 构造方法
     */
    public MintegralS2SNativeBannerAdapter(ViewGroup viewGroup, Context context, AdzConfig3 adzConfig,
                                           AdPlatConfig adPlatConfig, AdCoreListener adCoreListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adCoreListener);
    }

    /**
     * Filled by preLoadBid from the first and third comma-separated adIdVals entries; the second
     * entry is not read there.
     */
    private String mAppid ;
    private String mUnitid ;

    /**
     * Becomes true only after the banner view renders successfully, is reset by each preLoadBid,
     * and is what isLoaded reports.
     */
    private boolean isloaded = false;
    /**
     * Set by the impression callback; onFinishClearCache releases the handler only while this is
     * true, then clears it.
     */
    private boolean isShowed = false ;
    private BidResult resultBidder;

    private MBBidNativeHandler mMBNativeHandler;

    /**
     * Bid payload from the last onBidResult; startRequestAd passes it to bidLoad and skips the
     * load when it is empty.
     */
    private String mPayload;

    private NativeBannerView mNativeBannerView;
    /**
     * First campaign of the last successful load, kept so startShowAd can register the view
     * against it.
     */
    private Campaign campaign;

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    /**
     * Keeps the whole bid result so receiveBidResult can later report its win and loss URLs, and
     * passes its price on through notifyBidPrice.
     */
    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        if (mNativeAdListener!=null) {
            mNativeAdListener = null;
        }

        // Tears down only after an impression: the handler is released, detached from the listener
        // and dropped so the next request builds a new one, and the close is notified.
        if (mMBNativeHandler!=null&&isShowed){
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            notifyCloseAd();
        }

    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        isloaded = false ;
        isShowed = false ;
        // With adIdVals "a,b,c" the app id is "a" and the unit id "c"; Java's split drops trailing
        // empty entries, so "a,b," yields two parts and no request.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 3) {
            return null;
        }
        mAppid = splits[0];
        mUnitid = splits[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        // The cast assumes ctx is an Activity; a finishing activity gets no bid.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not initialised yet, initialisation is started and this round returns no
        // bid request; only a later call can produce one.
        if(!MintegralManager.getInstance().isInit()){
            MintegralManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
            return null ;
        }
        // The SDK buyer uid travels in the request as its token.
        String buyId = BidManager.getBuyerUid(this.ctx);
        log(" preLoadBid buyerid " + buyId);
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(ObjectUtil.ObjectToString(15))
                .setAdzTag(ObjectUtil.ObjectToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyId)
                .setSdkVer("MAL_16.9.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adSourceType) {
            log("onLoggingImpression");
            notifyShowAd();
            isShowed = true;
        }

        @Override
        public void onAdLoadError(String error) {
            log("onAdLoadError: " + error);
            // Failures that arrive after the timeout or while the activity is finishing are not
            // reported.
            if (!isTimeOut){
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    notifyRequestAdFail("onAdLoadError");
                }
            }
        }

        @Override
        public void onAdLoaded(List<Campaign> list, int Template) {
            log("onAdLoaded");

            if (!isTimeOut){
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    // A load is accepted only when the first campaign exists and has both an app
                    // name and an image URL; each missing piece reports a failure instead.
                    if (list == null || list.isEmpty()) {
                        log("素材加载错误");
                        notifyRequestAdFail("素材加载错误");
                        return;
                    }else{
                        campaign = list.get(0);
                        if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                            log("素材加载错误");
                            notifyRequestAdFail("素材加载错误");
                        } else {
                            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                                notifyRequestAdFail("url is null");
                                return;
                            }
                            String title = campaign.getAppName();
                            String description = campaign.getAppDesc();
                            // A missing call-to-action text falls back to a fixed label.
                            String btnText = campaign.getAdCall()==null ? "look over now" : campaign.getAdCall();

                            MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                            mbAdChoice.setCampaign(campaign);

                            // Repeats the timeout and activity checks right before the view is
                            // built, so no view is created after a timeout.
                            if (!isTimeOut){
                                if (ctx != null&& !((Activity) ctx).isFinishing()) {
                                    NativeBannerView.Builder builder = new NativeBannerView.Builder();
                                    mNativeBannerView = builder.setRenderType(0)
                                            .setNativeAdLayout(new RelativeLayout(ctx))
                                            .setTitle(title)
                                            .setMediaUrl(campaign.getImageUrl())
                                            .setDesc(description)
                                            .setCtaText(btnText)
                                            .setAdOptionsView(mbAdChoice)
                                            .setBannerType(((AdzConfig3) adzConfig).bannerType)
                                            .build(ctx);
                                    // Success is reported from the render callback, so isloaded
                                    // turns true once the view is ready, not when campaigns
                                    // arrive.
                                    mNativeBannerView.render(new NativeBannerView.RenderListener() {
                                        @Override
                                        public void onRenderSuccess(NativeBannerView nativeBannerView) {
                                            log("onRenderSuccess");
                                            notifyRequestAdSuccess();
                                            isloaded = true;
                                        }

                                        @Override
                                        public void onRenderFail(String message) {
                                            log("onRenderFail: " + message);
                                            notifyRequestAdFail("onRenderFail");
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }


        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

    };

    @Override
    public void receiveBidResult(boolean isWinBid, double onlineAdCpmPrice, String userID, Map<String, Object> extra) {
        super.receiveBidResult(isWinBid, onlineAdCpmPrice, userID, extra);
        // Without a stored bid result there are no win or loss URLs, so only the parent's handling
        // runs.
        if (resultBidder == null) {
            return;
        }

        notifyDisplayWinner(isWinBid, resultBidder.getNurl(), resultBidder.getLurl(), onlineAdCpmPrice, userID);

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        // Marks an already built view as timed out; before a view exists there is nothing to mark.
        if (mNativeBannerView!=null) {
            mNativeBannerView.setTimeOut();
        }
    }

    @Override
    public boolean startRequestAd() {

        log(" 广告开始");
        // Unlike preLoadBid, this also requires a non-empty first entry, and reads the unit id
        // again from the third entry.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 3) {
            return false;
        }
        String appKey = splits[0];
        String appId = splits[1];
        String unitId = splits[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The handler asks for one ad per load with video allowed and uses the shared
                // listener, so every load result goes through mNativeAdListener.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
                properties.put("ad_num", 1);
                properties.put("videoSupport",true);

                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                if (mMBNativeHandler != null) {
                    if(!TextUtils.isEmpty(mPayload)){
                        mMBNativeHandler.bidLoad(mPayload);
                    }
                }
            }
        });


        // True means the load was scheduled on the UI thread, not that it finished or that a
        // payload existed.
        return true;
    }


    /**
     * 显示广告
     */
    @Override
    public void startShowAd() {
        log("startShowAd");
        // Does nothing unless the handler, the rendered view and the campaign are all present.
        if (mMBNativeHandler != null && mNativeBannerView!=null){
            if (campaign!=null) {
                // The view is registered with the campaign before being added, centred, full width
                // and wrapped height.
                mMBNativeHandler.registerView(mNativeBannerView, campaign);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                addAdView(mNativeBannerView,layoutParams);
            }
        }
    }

    /**
     * log日志
     */
    private void log(String msg) {
        // Prefixes each message with the platform id and the adapter name.
        String tag = adPlatConfig.platId + "------Mintegral S2S Native Banner ";
        LogUtils.LogDByDebug(tag + msg);
    }
}
