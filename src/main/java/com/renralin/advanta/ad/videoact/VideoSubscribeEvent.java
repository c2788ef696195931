/*
 * Four outcomes an ad screen can report: show failure, click, close and completion.
 */
package com.renralin.advanta.ad.videoact;

/**
 * What the video ad screen tells its ad: posted on the event bus.
 */
public enum VideoSubscribeEvent {
    ON_AD_SHOW_FAILURE,
    ON_AD_CLICK,
    ON_AD_CLOSE,
    ON_AD_COMPLETED
}
