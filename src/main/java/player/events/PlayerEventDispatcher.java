/*
 * Static no-op handlers for l0_2.c_2 listener callbacks: each method ignores its arguments and
 * returns. Seven of them are also reached from PlayerEventForwarder, which passes its l0_2.e_2
 * listener here, so a body added to one of those runs for both listener types.
 */
package player.events;

import androidx.annotation.Nullable;

import io.odeeo.internal.b.a0_2;
import io.odeeo.internal.b.i0_2;
import io.odeeo.internal.b.k0_2;
import io.odeeo.internal.b.l0_2;
import io.odeeo.internal.b.y0;
import io.odeeo.internal.b.z0;
import io.odeeo.internal.b.z_2;
import io.odeeo.internal.n0.h_2;
import io.odeeo.internal.n0.j_2;

/**
 * Default (empty) player event listener callbacks.
 */
public final class PlayerEventDispatcher {

    /**
     * PlayerEventForwarder keeps its own onIsLoadingChanged, so that event never reaches here from
     * there.
     */
    public static void onIsLoadingChanged(l0_2.c_2 listener, boolean isLoading) {
    }

    public static void onAvailableCommandsChanged(l0_2.c_2 listener, l0_2.b_2 commands) {}

    /**
     * Reached from PlayerEventForwarder.onTrackSelectionParametersChanged as well as by direct
     * calls.
     */
    public static void onTrackSelectionParametersChanged(l0_2.c_2 listener, j_2 trackSelectionParams) {
    }

    public static void onMediaMetadataChanged(l0_2.c_2 listener, a0_2 mediaMetadata) {
    }

    /**
     * Forwarded target of PlayerEventForwarder.onLoadingChanged.
     */
    @Deprecated
    public static void onLoadingChanged(l0_2.c_2 listener, boolean isLoading) {
    }

    public static void onIsPlayingChanged(l0_2.c_2 listener, boolean isPlaying) {}

    public static void onPlaybackParametersChanged(l0_2.c_2 listener, k0_2 playbackParameters) {}

    /**
     * Forwarded target of PlayerEventForwarder.onPositionDiscontinuity;
     * onPositionDiscontinuityDetailed below is a separate handler.
     */
    @Deprecated
    public static void onPositionDiscontinuity(l0_2.c_2 listener, int reason) {
    }

    public static void onTracksInfoChanged(l0_2.c_2 listener, z0 tracksInfo) {
    }

    /**
     * error may be null, so any added body must handle that case.
     */
    public static void onPlayerErrorChanged(
            l0_2.c_2 listener, @Nullable i0_2 error) {
    }

    /**
     * mediaItem may be null.
     */
    public static void onMediaItemTransition(
            l0_2.c_2 listener, @Nullable z_2 mediaItem, int reason) {
    }

    /**
     * Forwarded target of PlayerEventForwarder.onMaxSeekToPreviousPositionChanged.
     */
    public static void onMaxSeekToPreviousPositionChanged(l0_2.c_2 listener, long maxSeekToPreviousPositionMs) {
    }

    /**
     * Forwarded target of PlayerEventForwarder.onPlayerStateChanged.
     */
    @Deprecated
    public static void onPlayerStateChanged(l0_2.c_2 listener, boolean playWhenReady, int playbackState) {
    }

    public static void onPlayWhenReadyChanged(l0_2.c_2 listener, boolean playWhenReady, int reason) {
    }

    public static void onSeekBackIncrementChanged(l0_2.c_2 listener, long seekBackIncrementMs) {
    }

    public static void onTimelineChanged(l0_2.c_2 listener, y0 timeline, int reason) {
    }

    public static void onShuffleModeEnabledChanged(l0_2.c_2 listener, boolean isShuffleModeEnabled) {
    }

    public static void onPlaybackStateChanged(l0_2.c_2 listener, int playbackState) {
    }

    /**
     * Receives the player and its event flags together but reads neither.
     */
    public static void onEvents(l0_2.c_2 listener, l0_2 player, l0_2.d_2 eventFlags) {
    }

    public static void onPlaylistMetadataChanged(l0_2.c_2 listener, a0_2 playlistMetadata) {
    }

    public static void onPlaybackSuppressionReasonChanged(l0_2.c_2 listener, int playbackSuppressionReason) {
    }

    /**
     * Forwarded target of PlayerEventForwarder.onSeekProcessed.
     */
    @Deprecated
    public static void onSeekProcessed(l0_2.c_2 listener) {
    }

    public static void onSeekForwardIncrementChanged(l0_2.c_2 listener, long seekForwardIncrementMs) {
    }

    /**
     * Forwarded target of PlayerEventForwarder.onTracksChanged; trackGroups uses an l0_2 type from
     * a different package than the listener's l0_2.
     */
    @Deprecated
    public static void onTracksChanged(l0_2.c_2 listener,
                                       io.odeeo.internal.a0.l0_2 trackGroups,
                                       h_2 trackSelections) {
    }

    public static void onPlayerError(l0_2.c_2 listener, i0_2 error) {
    }

    public static void onRepeatModeChanged(l0_2.c_2 listener, int repeatMode) {
    }

    public static void onPositionDiscontinuityDetailed(
            l0_2.c_2 listener,
            l0_2.f_2 oldProperties,
            l0_2.f_2 newProperties,
            int reason) {
    }

}
