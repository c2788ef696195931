/*
 * Lazily creates one shared VersionManager under a lock and reports a fixed version, building a
 * new VersionInfo of 1.0.6 on each call.
 */
package version;

public class VersionManager {
    private static final Object lock = new Object();
    private static VersionManager instance;

    public static VersionManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new VersionManager();
                return instance;
            } else {
                return instance;
            }
        }
    }

    public VersionInfo getVersion() {
        return new VersionInfo(1, 0, 6);
    }
}
