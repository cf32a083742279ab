package ZenriRel;

// Carries a checked-style ApiException, with its error code, out of a method that cannot declare it.
public class WrappedException extends UncheckedApiException
{
    public WrappedException(ApiException cause)
    {
        super(cause);
    }
}
