/*
 * setPlaybackSpeed leaves the player untouched and never throws its declared n_2.
 */
package player.events;

import io.odeeo.internal.b.n_2;
import io.odeeo.internal.b.p0_2;

public final  class PlayerSpeedEvents {

    public static void setPlaybackSpeed(p0_2 player, float speed, float pitch) throws n_2 {

    }
}
