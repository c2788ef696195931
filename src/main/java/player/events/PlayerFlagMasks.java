package player.events;

import android.annotation.SuppressLint;

/**
 * Helpers that pack and mask bit flags held in a single int.
 */
public final class PlayerFlagMasks {

    /**
     * An OR with two zeros returns flags unchanged, so 0x3D stays 0x3D.
     */
    public static int normalizeFlags(int flags) {
        return combineFlags(flags, 0, 0);
    }

    /** Lowest three bits of the flags. */
    @SuppressLint("WrongConstant")
    public static int getPlaybackStateFlags(int flags) {
        return flags & 0x7;
    }

    @SuppressLint("WrongConstant")
    public static int getShuffleFlags(int flags) {
        return flags & 0x20;
    }

    /**
     * Takes bits 3 and 4 without shifting them, so 0x3D gives 0x18, not 3. Shuffle is bit 5 (0x20)
     * and state is bits 0 to 2, so the three masks never overlap.
     */
    @SuppressLint("WrongConstant")
    public static int getRepeatModeFlags(int flags) {
        return flags & 0x18;
    }

    /** Combine different kind of flags together */
    @SuppressLint("WrongConstant")
    public static int combineFlags(int old, int state, int shuffle) {
        // A plain OR: argument order does not matter and no set bit is ever cleared.
        return state | old | shuffle;
    }
}
