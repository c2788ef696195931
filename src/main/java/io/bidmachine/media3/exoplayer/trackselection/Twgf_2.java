/*
 * Offers one static method whose empty body ignores its invalidation listener and renderer
 * arguments, null included.
 */
package io.bidmachine.media3.exoplayer.trackselection;

import io.bidmachine.media3.exoplayer.Renderer;

public final class Twgf_2 {
    // Intentionally does nothing.
    public static void VQ(TrackSelector.InvalidationListener invalidationListener, Renderer injectedRenderer) {
    }
}
