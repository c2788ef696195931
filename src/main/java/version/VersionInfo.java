/*
 * Immutable three-part version number with getters and a toString printing all parts, e.g.
 * VersionInfo{major=1, minor=0, micro=6}.
 */
package version;

public class VersionInfo {
    private final int major;
    private final int minor;
    private final int micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    public int getMajor() {
        return major;
    }

    public int getMicro() {
        return micro;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "VersionInfo{major=" + this.major + ", minor=" + this.minor + ", micro=" + this.micro + '}';
    }
}
