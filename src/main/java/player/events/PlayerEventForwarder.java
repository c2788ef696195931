/*
 * Static default handlers for l0_2.e_2 listener callbacks. Seven methods forward unchanged to the
 * same-named PlayerEventDispatcher method, which accepts the listener as an l0_2.c_2, and the rest
 * do nothing. The forwarded set includes two non-deprecated callbacks,
 * onTrackSelectionParametersChanged and onMaxSeekToPreviousPositionChanged. As every dispatcher
 * body is empty, no method here has any effect.
 */
package player.events;

import androidx.annotation.Nullable;

import io.odeeo.internal.b.a0_2;
import io.odeeo.internal.b.i0_2;
import io.odeeo.internal.b.k0_2;
import io.odeeo.internal.b.l0_2;
import io.odeeo.internal.b.m_2;
import io.odeeo.internal.b.y0;
import io.odeeo.internal.b.z0;
import io.odeeo.internal.b.z_2;
import io.odeeo.internal.d.d_2;
import io.odeeo.internal.n0.h_2;
import io.odeeo.internal.n0.j_2;
import io.odeeo.internal.s.a_2;

import java.util.List;

/**
 * Default player listener callbacks; deprecated ones are passed on to {@link PlayerEventDispatcher}.
 */
public final class PlayerEventForwarder {

    /**
     * Not forwarded, even though PlayerEventDispatcher has a handler of the same name.
     */
    public static void onAvailableCommandsChanged(l0_2.e_2 listener, l0_2.b_2 availableCommands) {
    }

    /**
     * Audio attributes have no dispatcher counterpart, so this stays local.
     */
    public static void onAudioAttributesChanged(l0_2.e_2 listener, d_2 audioAttributes) {
    }

    public static void onRenderedFirstFrame(l0_2.e_2 listener) {
    }

    /**
     * Not forwarded; PlayerEventDispatcher.onPlaybackParametersChanged is never reached from here.
     */
    public static void onPlaybackParametersChanged(l0_2.e_2 listener, k0_2 playbackParameters) {
    }

    @Deprecated
    public static void onSeekProcessed(l0_2.e_2 listener) {
        // Deprecated callbacks here pass the listener through with no change of arguments.
        PlayerEventDispatcher.onSeekProcessed(listener);
    }

    public static void onDeviceInfoChanged(l0_2.e_2 listener, m_2 deviceInfo) {
    }

    @Deprecated
    public static void onPositionDiscontinuity(l0_2.e_2 listener, int reason) {
        // reason is passed through as given, with no mapping.
        PlayerEventDispatcher.onPositionDiscontinuity(listener, reason);
    }

    public static void onTimelineChanged(l0_2.e_2 listener, y0 timeline, int reason) {
    }

    @Deprecated
    public static void onLoadingChanged(l0_2.e_2 listener, boolean isLoading) {
        // Only this deprecated loading callback forwards; onIsLoadingChanged below does not.
        PlayerEventDispatcher.onLoadingChanged(listener, isLoading);
    }

    public static void onSeekBackIncrementChanged(l0_2.e_2 listener, long seekBackIncrementMs) {
    }

    /**
     * The audio session id is ignored.
     */
    public static void onAudioSessionIdChanged(l0_2.e_2 listener, int audioSessionId) {
    }

    public static void onSeekForwardIncrementChanged(l0_2.e_2 listener, long seekForwardIncrementMs) {
    }

    public static void onSurfaceSizeChanged(l0_2.e_2 listener, int width, int height) {
    }

    public static void onMetadata(l0_2.e_2 listener, a_2 metadata) {
    }

    public static void onTrackSelectionParametersChanged(l0_2.e_2 listener, j_2 trackSelectionParams) {
        // Forwarded although not deprecated.
        PlayerEventDispatcher.onTrackSelectionParametersChanged(listener, trackSelectionParams);
    }

    /**
     * The player and event flags are ignored rather than forwarded.
     */
    public static void onEvents(l0_2.e_2 listener, l0_2 player, l0_2.d_2 events) {
    }

    public static void onDeviceVolumeChanged(l0_2.e_2 listener, int volume, boolean muted) {
    }

    public static void onPlayWhenReadyChanged(l0_2.e_2 listener, boolean playWhenReady, int reason) {
    }

    public static void onVolumeChanged(l0_2.e_2 listener, float volume) {
    }

    public static void onIsLoadingChanged(l0_2.e_2 listener, boolean isLoading) {
    }

    public static void onIsPlayingChanged(l0_2.e_2 listener, boolean isPlaying) {
    }

    public static void onVideoSizeChanged(l0_2.e_2 listener, io.odeeo.internal.r0.m_2 videoSize) {
    }

    /**
     * error may be null.
     */
    public static void onPlayerErrorChanged(l0_2.e_2 listener, @Nullable i0_2 error) {
    }

    public static void onPositionDiscontinuityDetailed(l0_2.e_2 listener, l0_2.f_2 oldProperties, l0_2.f_2
            newProperties, int reason) {
    }

    /**
     * cues is a raw List, so its element type is not checked here.
     */
    public static void onCues(l0_2.e_2 listener, List cues) {
    }

    public static void onTracksInfoChanged(l0_2.e_2 listener, z0 tracksInfo) {
    }

    /**
     * mediaItem may be null.
     */
    public static void onMediaItemTransition(l0_2.e_2 listener, @Nullable z_2 mediaItem, int reason) {
    }

    public static void onPlaybackStateChanged(l0_2.e_2 listener, int state) {
    }

    public static void onShuffleModeEnabledChanged(l0_2.e_2 listener, boolean shuffleModeEnabled) {
    }

    public static void onPlayerError(l0_2.e_2 listener, i0_2 error) {
    }

    public static void onMediaMetadataChanged(l0_2.e_2 listener, a0_2 mediaMetadata) {
    }

    @Deprecated
    public static void onTracksChanged(l0_2.e_2 listener, io.odeeo.internal.a0.l0_2 trackGroupArray, h_2 trackSelections) {
        // Argument order is kept: track groups first, then selections.
        PlayerEventDispatcher.onTracksChanged(listener, trackGroupArray, trackSelections);
    }

    @Deprecated
    public static void onPlayerStateChanged(l0_2.e_2 listener, boolean playWhenReady, int state) {
        // playWhenReady and state go through unchanged; onPlayWhenReadyChanged and
        // onPlaybackStateChanged are separate no-ops here.
        PlayerEventDispatcher.onPlayerStateChanged(listener, playWhenReady, state);
    }

    public static void onPlaybackSuppressionReasonChanged(l0_2.e_2 listener, int playbackSuppressionReason) {
    }

    public static void onPlaylistMetadataChanged(l0_2.e_2 listener, a0_2 playlistMetadata) {
    }

    public static void onMaxSeekToPreviousPositionChanged(l0_2.e_2 listener, long maxSeekToPreviousPositionMs) {
        // Forwarded although not deprecated.
        PlayerEventDispatcher.onMaxSeekToPreviousPositionChanged(listener, maxSeekToPreviousPositionMs);
    }

    public static void onRepeatModeChanged(l0_2.e_2 listener, int repeatMode) {
    }

    /**
     * Skip-silence changes have no dispatcher counterpart and are ignored.
     */
    public static void onSkipSilenceEnabledChanged(l0_2.e_2 listener, boolean skipSilenceEnabled) {
    }
}
