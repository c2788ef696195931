/*
 * Declares an empty final class with no members or behavior.
 */
package bitmap;

public final class NoOpHolder {
}
