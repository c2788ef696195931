/*
 * Returns the o_2 player's current error via getPlayerError_2; it may be null.
 */
package player.events;

import androidx.annotation.Nullable;

import io.odeeo.internal.b.i0_2;
import io.odeeo.internal.b.o_2;

public final class PlayerErrorHelper {

    @Nullable
    public static i0_2 getPlayerError(o_2 player) {
        return player.getPlayerError_2();
    }
}
