package ZenriRel;

import java.io.IOException;

// Thrown when compressed input does not follow the format.
public class CorruptInputException extends IOException
{
	public CorruptInputException()
	{
		super("Compressed data is corrupt");
	}
}
