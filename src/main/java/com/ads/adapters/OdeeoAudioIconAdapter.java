/*
 * Shows an Odeeo audio icon ad as an overlay positioned on the screen. startRequestAd reads the
 * app and placement ids, computes the icon offset with setOffset and initializes the SDK. When
 * initialization succeeds it reuses or creates the AdUnit, whose events arrive in adListener and
 * are turned into request, show, click, close and failure notifications. startShowAd shows the
 * unit on the UI thread once an ad is available, and getSDKPrice reports the eCPM of the last
 * available ad.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.DebugConfig;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ObjectUtil;
import com.jh.utils.LogUtils;

import config.AdPlatConfig;
import config.AudioConfig;
import listener.IconAdTracker;

import io.odeeo.sdk.AdListener;
import io.odeeo.sdk.AdPosition;
import io.odeeo.sdk.AdUnit;
import io.odeeo.sdk.OdeeoSDK;
import io.odeeo.sdk.callbackData.AdData;
import io.odeeo.sdk.callbackData.ImpressionData;

public class OdeeoAudioIconAdapter extends BaseAudioAdapter {
    public static final int ADPLAT_ID = 359;
    private AdUnit adUnit;
    /**
     * Placement id that adUnit was created with. An empty value or a match lets the existing unit
     * be reused.
     */
    private String lastCreatePid = "";

    /**
     * Icon offsets passed to setIconPosition. 0 and -50 are the defaults that resetOffset
     * restores.
     */
    int xOffset = 0;
    int yOffset = -50;

    /**
     * Data of the last ad reported as available, used for pricing.
     */
    private AdData adData;

    public OdeeoAudioIconAdapter(Context context, AudioConfig audioConfig, AdPlatConfig adPlatConfig, IconAdTracker iconAdListener) {
        super(context, audioConfig, adPlatConfig, iconAdListener);
    }

    private void log(String log) {
        String tag = adPlatConfig.platId + "------Odeeo Native Over ";
        LogUtils.LogDByDebug(tag + log);
    }

    @Override
    public double getSDKPrice() {
        if (adData != null) {
            // The eCPM is divided by 1000, so 1500 becomes 1.5. Before any ad is available the
            // base class price is used.
            return adData.getECPM() / 1000.0;
        }
        return super.getSDKPrice();
    }

    @Override
    public boolean isLoaded() {
        // Availability is read from the unit on each call rather than kept in a flag.
        return adUnit != null && adUnit.isAdAvailable();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    @Override
    public boolean startRequestAd() {
        String adIdVal = adPlatConfig.adIdVals;

        // adIdVals holds "appId,placementId". Both must be non-empty and the context must be an
        // Activity that is not finishing, otherwise false is returned.
        String[] adids = adIdVal.split(",");
        if (adids.length >= 2) {
            String appId = adids[0];
            String placementId = adids[1];

            log("广告开始 appKey " + appId + " placementId: " + placementId);

            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId)) {

                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    // The offset is computed before initialization so that a newly created unit
                    // gets the current position.
                    setOffset();
                    adsOnEventDeviceVolume();
                    OdeeoSdkManager.getInstance().initSDK(ctx, appId, new BaseSdkAdapter.AdapterInitListener() {
                        @Override
                        public void onInitSucceed(Object o) {
                            // A unit for the same placement is reused, and success is reported at
                            // once if it already has an ad. Otherwise success comes later from
                            // onAvailabilityChanged.
                            if (adUnit != null && (TextUtils.isEmpty(lastCreatePid) || TextUtils.equals(lastCreatePid, placementId))) {
                                if (adUnit.isAdAvailable()) {
                                    notifyRequestAdSuccess();
                                }
                            } else {
                                // A different placement, or no unit yet, replaces the unit with a
                                // new one that is centered, sized 70 and shifted by the computed
                                // offsets.
                                lastCreatePid = placementId;
                                adUnit = new AdUnit((Activity) ctx, AdUnit.PlacementType.AudioIconAd, adListener, placementId);
                                AdPosition.IconPosition iconPosition = AdPosition.IconPosition.Centered;
                                adUnit.setIconSize(70);
                                adUnit.setIconPosition(iconPosition, xOffset, yOffset);
                            }

                            log("load AudioIconAd isAdAvailable " + adUnit.isAdAvailable() + " isAdCache " + adUnit.isAdCached() + " yOffset  " + yOffset + " xOffset " + xOffset);
                        }

                        @Override
                        public void onInitFail(Object o) {
                            log(" onInitFail ");
                        }
                    });
                    // True means initialization was requested; the ad result arrives
                    // asynchronously.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void startShowAd() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adUnit != null && adUnit.isAdAvailable()) {
                        log(" 开始展示 ");
                        adUnit.showAd();
                    }
                }
            });
        }
    }

    AdListener adListener = new AdListener() {
        @Override
        public void onAvailabilityChanged(boolean isAdAvailable, @NonNull AdData adData) {
            log("onAvailabilityChanged isAdAvailable " + isAdAvailable + " adData " + adData + " lastCreatePid " + lastCreatePid);
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                if (isAdAvailable) {//广告请求成功
                    // The ad data is kept so that getSDKPrice can report its eCPM.
                    OdeeoAudioIconAdapter.this.adData = adData;
                    notifyWFRequestAdSuccessWithTimeOut();
                    log("请求成功");
                } else {//广告请求失败
                    notifyRequestAdFail("request error");
                }
            }
        }

        @Override
        public void onRewardedPopupAppear() {
            log("onRewardedPopupAppear ");
        }

        @Override
        public void onRewardedPopupClosed(@NonNull AdUnit.CloseReason reason) {
            log("onRewardedPopupClosed ");
        }

        @Override
        public void onClose(@NonNull AdUnit.CloseReason reason) {
            log("onClose ");
            //广告关闭
            notifyCloseAd();
        }

        @Override
        public void onShowFailed(@NonNull String placementId, @NonNull AdUnit.ErrorShowReason errorShowReason, @Nullable String s1) {
            log("onShowFailed s1 " + s1);
            //广告开始显示时发生错误
            notifyShowAdError(0, s1);
        }

        @Override
        public void onMute(boolean isMute) {
            log("onMute " + isMute);
        }

        @Override
        public void onShow() {
            float deviceVol = OdeeoSDK.getDeviceVolumeLevel();
            log("onShow getDeviceVolumeLevel " + deviceVol);
        }

        @Override
        public void onPause(@NonNull AdUnit.StateChangeReason reason) {
            //广告暂停
            log("onPause ");
        }

        @Override
        public void onResume(@NonNull AdUnit.StateChangeReason reason) {
            //广告恢复
            log("onResume ");
        }

        @Override
        public void onImpression(@NonNull ImpressionData impressionData) {
            //广告曝光
            log("onImpression lastCreatePid " + lastCreatePid + " impressionData " + impressionData);
            notifyShowAd();
        }

        @Override
        public void onClick() {
            //广告点击
            log("onClick ");
            notifyClickAd();
        }

        @Override
        public void onReward(float rewardValue) {
            log("onReward ");
        }
    };

    private void resetOffset() {
        xOffset = 0;
        yOffset = -50;
    }

    private void setOffset() {
        if (adzConfig == null) {
            resetOffset();
            return;
        }
        // The position parameter has the form "x_y", each part a percentage of the screen from
        // -100 to 100. Missing, malformed or out-of-range values restore the defaults.
        String yStr = adzConfig.customParams.get("audio_ads_position_parameter");
        //debug 开关打开时读取本地保存的位置参数
        if (DebugConfig.isDebug) {
            // When DebugConfig.isDebug is set, a locally saved value overrides the configured one,
            // which is still used when nothing is saved.
            yStr = SharedPreferencesUtil.getInstance().getString("odeeo_text_x_y", yStr);
        }
        if (TextUtils.isEmpty(yStr)) {
            resetOffset();
            return;
        }

        String[] adds = yStr.split("_");
        if (adds.length != 2) {
            resetOffset();
            return;
        }

        int x = ObjectUtil.ObjectToIntDef(adds[0], 0);
        int y = ObjectUtil.ObjectToIntDef(adds[1], 0);

        if (x < -100 || x > 100 || y < -100 || y > 100) {
            resetOffset();
            return;
        }

        Context context = ctx;
        // Screen width and height are passed through px2dip before the percentages are applied.
        int screenWidth = DisplayUtils.px2dip(context, DisplayUtils.getScreenWidth(context));
        context = ctx;
        int screenHeight = DisplayUtils.px2dip(context, DisplayUtils.getScreenHeight(context));

        // Integer arithmetic truncates, so width 393 with x 10 gives 3930/100 = 39, and height 800
        // with y -20 gives -160.
        xOffset = screenWidth * x / 100;
        yOffset = screenHeight * y / 100;
        log(" screenWidth " + screenWidth + " screenHeight " + screenHeight + " xOffset " + xOffset + " yOffset " + yOffset + " showGameParameter " + yStr);
    }
}
