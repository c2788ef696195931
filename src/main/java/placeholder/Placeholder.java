/*
 * Declares an empty final class with no members, state or behavior.
 */
package placeholder;

public final class Placeholder {
}
