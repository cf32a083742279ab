/*
 * Wraps an ApiException as a runtime exception, keeping its message, the exception itself as
 * cause, and its error code for getCode.
 */
package ZenriRel;

public class UncheckedApiException extends RuntimeException
{

    public UncheckedApiException(ApiException apiException)
    {
        super(apiException.getMessage(), apiException);
        m_ApiErrorCode = apiException.getErrorCode();
    }

    public int getCode()
    {
        return m_ApiErrorCode;
    }

    private int m_ApiErrorCode;
}
