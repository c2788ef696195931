/*
 * Builds and renders the banner view for the ad held in the adapter's mNativeAd, running as a
 * Runnable that renderBannerView posts to the UI thread. It attaches an AdInteractionCallback,
 * creates the layout, media, title, description and action views, and passes them to a
 * NativeBannerView builder. The render result goes to RenderResultCallback along with the same
 * views, which it later registers as clickable.
 */
package com.ads.adapters;

import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sg.bigo.ads.api.MediaView;

import com.common.common.utils.DisplayUtils;
import com.jh.view.NativeBannerView;

import config.BannerAdzConfig;

class NativeBannerRenderTask implements Runnable {
    final boolean bidding;
    final double price;
    final BigoNativeBannerAdapter adapter;

    /**
     * The bid flag and price are carried along so that RenderResultCallback can report success
     * together with the price.
     */
    NativeBannerRenderTask(BigoNativeBannerAdapter bannerAdapter, boolean isBidding, double bidPrice) {
        adapter = bannerAdapter;
        bidding = isBidding;
        price = bidPrice;
    }

    @Override
    public void run() {
        adapter.mNativeAd.setAdInteractionListener(new AdInteractionCallback(this));
        RelativeLayout nativeAdLayout = new RelativeLayout(adapter.ctx);
        MediaView mediaView = new MediaView(adapter.ctx);
        TextView titleView = new TextView(adapter.ctx);
        titleView.setTag(2);

        TextView descView = new TextView(adapter.ctx);
        descView.setTag(6);

        TextView actionView = new TextView(adapter.ctx);
        actionView.setTag(7);

        adapter.log("getCreativeType " + adapter.mNativeAd.getCreativeType());
        adapter.log("getTitle " + adapter.mNativeAd.getTitle());
        adapter.log("getDescription " + adapter.mNativeAd.getDescription());
        adapter.log("getCallToAction " + adapter.mNativeAd.getCallToAction());
        adapter.log("getAdvertiser " + adapter.mNativeAd.getAdvertiser());
        adapter.log("getWarning " + adapter.mNativeAd.getWarning());
        adapter.log("hasIcon " + adapter.mNativeAd.hasIcon());

        // An empty description falls back to the title and an empty call-to-action falls back to
        // "install". The media width is 100 dp converted to pixels for this context.
        new NativeBannerView.Builder()
                .setRenderType(1)
                .setNativeAdLayout(nativeAdLayout)
                .setMediaView(mediaView)
                .setTitle(adapter.mNativeAd.getTitle())
                .setTitleView(titleView)
                .setDesc(!TextUtils.isEmpty(adapter.mNativeAd.getDescription()) ? adapter.mNativeAd.getDescription() : adapter.mNativeAd.getTitle())
                .setDescView(descView)
                .setCtaText(!TextUtils.isEmpty(adapter.mNativeAd.getCallToAction()) ? adapter.mNativeAd.getCallToAction() : "install")
                .setActionView(actionView)
                .setMediaLayoutType(2)
                .setFixType(1)
                .setMediaW(DisplayUtils.dip2px(adapter.ctx, 100))
                .setBannerType(((BannerAdzConfig) adapter.adzConfig).bannerType)
                .build(adapter.ctx)
                .render(new RenderResultCallback(this, titleView, descView, actionView, nativeAdLayout, mediaView));
    }
}
