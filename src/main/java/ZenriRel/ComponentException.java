package ZenriRel;

public class ComponentException extends Exception
{
	private final int code;

	public ComponentException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
