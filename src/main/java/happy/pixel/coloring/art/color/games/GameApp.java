/*
 * Subclasses com.pdragon.game.GameApp; its onCreate override adds nothing to the superclass.
 */
package happy.pixel.coloring.art.color.games;

public class GameApp extends com.pdragon.game.GameApp {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
