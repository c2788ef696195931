/*
 * Both setters take an o_2.b_2 builder and a flag but leave the builder unchanged.
 */
package player.events;

import io.odeeo.internal.b.o_2;

public final class PlayerFlagSetter {

    public static void setRepeatFlag(o_2.b_2 builder, boolean looping) {
    }


    public static void setPlayerFlag(o_2.b_2 builder, boolean flag) {
    }
}
