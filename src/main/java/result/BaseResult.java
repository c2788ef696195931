/*
 * Abstract result type whose subclasses must report an exception, possibly null.
 */
package result;

public abstract class BaseResult {
    public abstract Exception getException();
}
