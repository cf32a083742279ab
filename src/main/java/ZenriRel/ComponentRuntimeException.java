package ZenriRel;

// Unchecked wrapper of a ComponentException.
public class ComponentRuntimeException extends RuntimeException
{
	public ComponentRuntimeException(ComponentException cause)
	{
		super(cause.getMessage(), cause);
	}
}
