/*
 * Declares an empty final class with no fields or methods.
 */
package core.empty;

public final class PlaceholderG {}
