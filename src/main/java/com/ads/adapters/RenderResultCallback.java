/*
 * Receives the outcome of rendering the Bigo native banner. On success it stores the view in the
 * adapter, registers the layout and media view for interaction with the title, description and
 * action views as clickable, and reports the request as successful, passing the bid price in
 * bidding mode. On failure it reports a failed request.
 */
package com.ads.adapters;

import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.ads.api.MediaView;

import com.jh.view.NativeBannerView;

class RenderResultCallback implements NativeBannerView.RenderListener {
    final NativeBannerRenderTask task;
    final TextView titleView;
    final TextView descView;
    final TextView actionView;
    final RelativeLayout layout;
    final MediaView mediaView;

    RenderResultCallback(NativeBannerRenderTask renderTask, TextView title, TextView desc, TextView action, RelativeLayout relativeLayout, MediaView media) {
        task = renderTask;
        titleView = title;
        descView = desc;
        actionView = action;
        layout = relativeLayout;
        mediaView = media;
    }

    @Override
    public void onRenderSuccess(NativeBannerView nativeBannerView) {
        task.adapter.mNativeBannerView = nativeBannerView;

        List clickableViews = new ArrayList();
        clickableViews.add(titleView);
        clickableViews.add(descView);
        clickableViews.add(actionView);
        // Registration happens before success is reported, so the ad is already wired for
        // interaction when startShowAd attaches the view.
        task.adapter.mNativeAd.registerViewForInteraction(layout, mediaView, null, null, clickableViews);

        if (task.bidding) {
            task.adapter.notifyRequestAdSuccess(task.price);
        } else {
            task.adapter.notifyRequestAdSuccess();
        }
    }

    @Override
    public void onRenderFail(String str) {
        task.adapter.log("render fail");
        task.adapter.notifyRequestAdFail("onAdFailedToLoad");
    }
}
