package ZenriRel;

// An error message with the category (and so the error code) it belongs to.
public class ErrorMessage
{
    private final ErrorCategory category;
    private final String message;

    public ErrorMessage(ErrorCategory category, String message)
    {
        this.category = category;
        this.message = message;
    }

    public ErrorCategory getCategory()
    {
        return category;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        return message;
    }
}
