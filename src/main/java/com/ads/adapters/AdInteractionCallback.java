/*
 * Relays the Bigo native ad's interaction events to the owning adapter. Every event is logged, a
 * click is reported as an ad click, and an impression is reported as a show and marks the adapter
 * as shown.
 */
package com.ads.adapters;

import androidx.annotation.NonNull;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;

class AdInteractionCallback implements AdInteractionListener {
    final NativeBannerRenderTask task;

    AdInteractionCallback(NativeBannerRenderTask renderTask) {
        task = renderTask;
    }

    @Override
    public void onAdClicked() {
        task.adapter.log("onAdClicked ");
        task.adapter.notifyClickAd();
    }

    @Override
    public void onAdClosed() {
        task.adapter.log("onAdClosed ");
    }

    @Override
    public void onAdError(@NonNull AdError adError) {
        task.adapter.log("onAdError " + adError.getMessage());
    }

    @Override
    public void onAdImpression() {
        task.adapter.log("onAdImpression ");
        task.adapter.notifyShowAd();
        // onFinishClearCache destroys the native ad only once this flag is set.
        task.adapter.isShowed = true;
    }

    @Override
    public void onAdOpened() {
        task.adapter.log("onAdOpened ");
    }
}
