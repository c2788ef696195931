/*
 * Two helpers for tests. waitMain spins the main looper until a condition holds. online makes the
 * app fetch its online config again, so a test sees a new value as if the server had sent it.
 * online depends on the other two: it clears OnlineConfigManager2's static instance through
 * setStatic, asks OnlineConfig to update, then waits with waitMain.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.config.OnlineConfigManager2;
import config.online.OnlineConfig;
import standin.ConfigServer;

/**
 * Test helpers: wait for background work that ends on the main thread, and forget a singleton
 * that outlives the app object between tests.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void waitMain(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, so it counts the sleeps as well as the looper work.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle and before the deadline, so a condition
            // that already holds returns at once, even after the time is up.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep lets worker threads finish and post back to the main looper
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The online config with this value, as the app fetches it from the stand-in server. */
    public static void online(String key, String value) {
        ConfigServer.start().params.put(key, value);
        setStatic(OnlineConfigManager2.class, "instance", null);
        OnlineConfig.updateOnlineConfig();
        // value must not be null, since equals is called on it.
        waitMain(() -> value.equals(OnlineConfig.getConfigParams(key)));
    }

    public static void setStatic(Class<?> cls, String field, Object value) {
        try {
            // getDeclaredField finds only fields declared in cls itself, not inherited ones.
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            // A null target works only for a static field. A static final field makes set throw
            // IllegalAccessException, which is rethrown as AssertionError.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
