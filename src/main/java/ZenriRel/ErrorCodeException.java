/*
 * An unchecked exception that carries an integer code with its message. The constructors chain to
 * the full one, so the cause defaults to null and the code to 0, and toString prints "[code]
 * message".
 */
package ZenriRel;

/**
 * An exception carrying a specific error code.
 */
@SuppressWarnings("serial")
public class ErrorCodeException
    extends RuntimeException
{
    private int    code = 0;
    
    public static String messageOf(Throwable t)
    {
       return t.getMessage();
    }
    
    public ErrorCodeException(Throwable cause, int code, String msg)
    {
        super(msg, cause);
        this.code  = code;
    }
    
    public ErrorCodeException(int code, String msg)
    {
        this(null, code, msg);
    }
    
    public ErrorCodeException(String msg)
    {
       this(0, msg);
    }
    
    public int getCode()
    {
        return code;
    }
    
    @Override
    public String toString()
    {
        return "[" + getCode() + "] " + getMessage();
    }
}
