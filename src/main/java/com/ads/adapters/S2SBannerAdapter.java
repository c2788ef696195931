/*
 * Serves a banner won through a server-to-server bid. preLoadBid builds the bid request from the
 * comma-separated adIdVals, onBidResult keeps the winning creative and reports its price, and
 * receiveBidResult passes the win or loss on with the stored notice URLs. startRequestAd then
 * builds bannerLayout on the UI thread, either from an image fetched with Volley (media type 2) or
 * from HTML in a WebView (media type 1), and startShowAd puts that layout into rootView. The
 * canTrackShow and canTrackClick flags limit impression and click tracker calls.
 * onFinishClearCache detaches the view, drops the request queue and cancels a pending image
 * request.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserApp;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.ObjectUtil;
import com.facebook.biddingkit.bidbean.BidMediaBean;
import com.jh.utils.LogUtils;
import com.safedk.android.utils.Logger;

import java.util.List;
import java.util.Map;

import bid.BidRequest;
import bid.BidResult;
import config.AdPlatConfig;
import config.AdzConfig3;
import listener.AdapterListener;
import web.BaseWebViewClient;

public class S2SBannerAdapter extends BaseS2SBannerAdapter {

    public static final int ADPLAT_S2S_ID = 886;

    /**
     * Container built by a render method and attached by doShow; it is null until a render
     * succeeds and again after onFinishClearCache.
     */
    private RelativeLayout bannerLayout;

    /**
     * Set when a creative is rendered and cleared by trackShow, so impression trackers fire once
     * per render even if doShow runs more than once.
     */
    private boolean canTrackShow;
    /**
     * Set by doShow and cleared by trackClick, so only the first click after each show reaches the
     * click trackers; a click before any show opens the link untracked.
     */
    private boolean canTrackClick;
    /**
     * Creative from the latest bid result; startRequestAd returns false while it is null.
     */
    private BidMediaBean bidMediaBean;
    /**
     * Kept so onFinishClearCache can cancel a download that is still pending.
     */
    private ImageRequest mImageRequest;
    /**
     * Queue for image and tracking requests, taken in startRequestAd; doTrack drops requests while
     * it is null.
     */
    private VolleySingleton singleton;
    private BidResult resultBidder;

    public S2SBannerAdapter(ViewGroup viewGroup, Context context, AdzConfig3 adzConfig, AdPlatConfig adPlatConfig, AdapterListener adapterListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adapterListener);
    }

    /**
     * Opens the uri with a browsable VIEW intent, then reports the click and fires click trackers.
     * If starting the activity throws, for example when nothing can handle the link, the exception
     * is swallowed and no click is reported.
     */
    private void doClick(Uri uri) {
        try {
            Intent onWeb = new Intent(Intent.ACTION_VIEW,uri);
            onWeb.addCategory(Intent.CATEGORY_BROWSABLE);
            if(ctx != null) {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(ctx,onWeb);
                notifyClickAd();
                trackClick();
            }
        }catch (Exception e){

        }

    }

    private void doShow() {
        if(rootView != null) {
            // Removing every child first lets the same bannerLayout be added again on a repeated
            // show; adding a view that still has a parent would throw.
            rootView.removeAllViews();
            // Wrap-content width, 50 dp high, centred in the parent.
            RelativeLayout.LayoutParams lpBanner = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    DisplayUtils.dip2px(UserApp.curApp(),50));
            lpBanner.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            if(bannerLayout != null) {
                bannerLayout.setLayoutParams(lpBanner);
                rootView.addView(bannerLayout);
            }
        }
        // The show is reported and trackers fire even when rootView is null and nothing is
        // attached.
        notifyShowAd();
        // Click tracking opens only here, so clicks count only after the banner has been shown.
        canTrackClick = true;
        trackShow();
    }

    /**
     * Fire-and-forget GET to one tracker URL; the response and any error are only logged.
     */
    private void doTrack(String url) {

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(" onResponse ");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log(" onErrorResponse " + error);
            }
        };

        StringRequest stringRequest = new StringRequest(url , listener, errorListener) {
            @Override
            public String getBizName() {
                return "";
            }
        };
        if (singleton != null) {
            singleton.addToRequestQueue(stringRequest);
        }
    }

    /**
     * Wraps the decoded bitmap in a 320x50 dp image whose tap opens the bean's CTA URL (an empty
     * link makes the tap do nothing), then arms impression tracking and reports load success.
     */
    private void initImageBannerView(Bitmap bitmap,BidMediaBean bean) {
        bannerLayout = new RelativeLayout(ctx);

        ImageView imageView = new ImageView(ctx);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log(" onAdClicked ");
                String link = bean.getCtaUrl();
                if (!TextUtils.isEmpty(link)) {
                    Uri uri = Uri.parse(link);
                    doClick(uri);
                }
            }
        });
        imageView.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(ctx, 320),
                DisplayUtils.dip2px(ctx, 50));
        bannerLayout.addView(imageView, lpImage);

        canTrackShow = true;
        notifyRequestAdSuccess();
        log(" imageView");
    }

    private void log(String log) {
        String tag = adPlatConfig.platId + "------Smaato S2S banner ";
        LogUtils.LogDByDebug(tag + log);
    }

    /**
     * Downloads the creative image for a 320x50 dp slot in RGB_565, which uses two bytes per pixel
     * and has no alpha. An empty URL, a missing queue, a null bitmap or a network error each
     * report failure; only a decoded bitmap reaches initImageBannerView.
     */
    private void renderImageBanner() {
        String imgUrl = bidMediaBean.getImgUrl();
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if(bitmap != null) {
                            log(" onResponse 请求图片成功");
                            initImageBannerView(bitmap,bidMediaBean);
                        } else {
                            log(" onResponse 请求图片错误");
                            notifyRequestAdFail("image null");
                        }
                    }
                };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log(" onResponse 请求图片错误");
                notifyRequestAdFail("image null");
            }
        };

        if(!TextUtils.isEmpty(imgUrl)) {
            mImageRequest = new ImageRequest(imgUrl, listener,
                    DisplayUtils.dip2px(ctx, 320), DisplayUtils.dip2px(ctx, 50),
                    ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, errorListener) {
                @Override
                public String getBizName() {
                    return "";
                }
            };

            if(singleton != null) {
                singleton.addToRequestQueue(mImageRequest);
            } else {
                notifyRequestAdFail("");
            }
        } else {
            notifyRequestAdFail("");
        }
    }

    /**
     * Renders the bid's HTML markup in a 320x50 dp WebView with JavaScript, DOM storage, mixed
     * content and media autoplay allowed. An empty markup string reports failure instead.
     */
    private void renderWebiewBanner() {
        String htmlContent = bidMediaBean.getMediaContent();
        if(!TextUtils.isEmpty(htmlContent)) {
            WebView webView = new WebView(ctx);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDomStorageEnabled(true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            settings.setLoadsImagesAutomatically(true);
            settings.setBlockNetworkImage(false);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持JS开启新窗口
            settings.setMediaPlaybackRequiresUserGesture(false);//支持多媒体自动播放
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // Each navigation the page starts is handed to doClick and returns true, so the
            // WebView itself never leaves the ad and page links act as ad clicks.
            webView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    log(" shouldOverrideUrlLoading Url " + url);
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        doClick(uri);
                    }

                    return true;
                }
            });

            bannerLayout = new RelativeLayout(ctx);

            RelativeLayout.LayoutParams lpWebView = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(ctx, 320),
                    DisplayUtils.dip2px(ctx, 50));
            bannerLayout.addView(webView, lpWebView);

            // With a null base URL the page loads as about:blank, and relative links have no
            // origin to resolve against.
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

            canTrackShow = true;
            // Success is reported as soon as the HTML is handed over, not when the page finishes
            // loading.
            notifyRequestAdSuccess();
            log(" webView");
        } else {
            notifyRequestAdFail("");
        }

    }

    /**
     * Calls each click tracker once per show; later clicks before the next show skip tracking.
     */
    private void trackClick() {
        if(canTrackClick) {
            canTrackClick = false;
            List<String> trackUrls = bidMediaBean.getClicktrackers();
            for (String trackUrl :trackUrls) {
                doTrack(trackUrl);
            }
        }
    }

    private void trackShow() {
        if(canTrackShow) {
            canTrackShow = false;
            List<String> trackUrls = bidMediaBean.getImpressiontrackers();
            for (String trackUrl :trackUrls) {
                doTrack(trackUrl);
            }
        }

    }

    /**
     * Keeps the result for the later win or loss notice and its media for rendering, then reports
     * the bid price.
     */
    @Override
    public void onBidResult(BidResult resultBidder) {
        this.resultBidder = resultBidder;
        bidMediaBean = resultBidder.getBidMediaBean();
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if(bannerLayout != null) {
            if(rootView != null) {
                rootView.removeView(bannerLayout);
            }

            bannerLayout = null;
        }
        // With the queue dropped, tracker calls are ignored until startRequestAd takes it again.
        if (singleton != null) {
            singleton = null;
        }
        if (mImageRequest != null) {
            mImageRequest.cancel();
            mImageRequest = null;
        }
    }

    /**
     * Expects adIdVals as "appId,placementId": "a1,p9" gives appId a1 and placementId p9, extra
     * parts are ignored, and fewer than two parts return null so no bid is made.
     */
    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");
        String[] adstrs = adPlatConfig.adIdVals.split(",");
        if (adstrs.length < 2) return null;
        String appId = adstrs[0];
        String placementId = adstrs[1];
        return new BidRequest().setAppId(appId).setPlacementId(placementId)
                .setPlatId( ObjectUtil.ObjectToString(31)).setAdzTag( ObjectUtil.ObjectToString(adPlatConfig.platId)).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType) ;
    }

    /**
     * After the base handling, forwards the win flag, price and reason with the stored win and
     * loss URLs; without a stored bid result nothing is forwarded.
     */
    @Override
    public void receiveBidResult(boolean b, double v, String s, Map<String, Object> map) {
        super.receiveBidResult( b, v, s, map);
        if(resultBidder == null) {
            return;
        }
        notifyDisplayWinner( b, resultBidder.getNurl(), resultBidder.getLurl() , v, s); //必需调用。 竞价结果返回
    }

    /**
     * Returns true once rendering is queued, not when the creative is ready; the outcome comes
     * later through notifyRequestAdSuccess or notifyRequestAdFail. A media type other than 1 or 2
     * renders nothing and reports neither.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // ctx is used as an Activity both for the finishing check and to reach the UI thread.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        if(bidMediaBean == null) {
            return false;
        }
        singleton = VolleySingleton.getInstance(UserApp.curApp());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int mediaType = bidMediaBean.getMediaType();
                switch (mediaType) {
                    case 2:
                        renderImageBanner();
                        break;
                    case 1:
                        renderWebiewBanner();
                        break;
                    default:
                        break;
                }
            }
        });
        return true;
    }

    /**
     * Posts doShow to the UI thread because it changes the view tree.
     */
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShow();
            }
        });
    }

    /**
     * Logs the call, ignores a null intent, and otherwise starts the activity from the given
     * context.
     */
    static public void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        
        context.startActivity(intent);
        
    }
}
