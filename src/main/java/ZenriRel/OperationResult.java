/*
 * Immutable outcome of an operation. A success has no message and is never retryable, while a
 * failure carries a message and is retryable only when asked.
 */
package ZenriRel;

public class OperationResult
{
    private final boolean success;
    private final String message;
    private final boolean retryable;

    public static OperationResult success()
    {
        return new OperationResult(true, null, false);
    }

    public static OperationResult failure(String message)
    {
        // Defaults to a failure that is not retryable.
        return failure(message, false);
    }

    public static OperationResult failure(String message, boolean retryable)
    {
        return new OperationResult(false, message, retryable);
    }

    /**
     * Private, so instances come only from the factory methods.
     */
    private OperationResult(boolean success, String message, boolean retryable)
    {
        this.success = success;
        this.message = message;
        this.retryable = retryable;
    }

    public boolean getSuccess()
    {
        return this.success;
    }

    public String getMessage()
    {
        return this.message;
    }

    public boolean getRetryable()
    {
        return this.retryable;
    }
}
