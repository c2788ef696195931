/*
 * Holds one exception for the BaseResult contract, set by constructor or setter.
 */
package result;

public class ErrorResult extends BaseResult {

    private Exception exception;

    /**
     * getException returns null until setException runs.
     */
    public ErrorResult() {
    }

    @Override
    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public ErrorResult(Exception exception) {
        this.exception = exception;
    }
}
