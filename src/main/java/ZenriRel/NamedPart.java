package ZenriRel;

// A named message part with a content id and a content type.
public class NamedPart implements Cloneable
{
	protected String partName;
	protected String contentId;
	protected String contentType;

	public NamedPart(String name, String contentId, String contentType)
	{
		this.partName = name;
		this.contentId = contentId;
		this.contentType = contentType;
	}

	public String getPartName()
	{
		return partName;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
