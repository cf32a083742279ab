package ZenriRel;

// Unchecked wrapper that keeps the code of a ComponentException.
public class ComponentRuntimeException extends RuntimeException
{
	private final int code;

	public ComponentRuntimeException(ComponentException cause)
	{
		super(cause.getMessage(), cause);
		this.code = cause.getCode();
	}

	public int getCode()
	{
		return code;
	}
}
