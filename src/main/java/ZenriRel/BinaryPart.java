/*
 * Holds a named binary attachment: raw bytes plus name, content id and content type, kept by the
 * parent part.
 */
package ZenriRel;

public class BinaryPart extends NamedPart
{
	protected byte[] content;

	public BinaryPart()
	{
		this("", "", "");
	}
	public BinaryPart(String name, String contentId, String contentType) {
		super(name, contentId, contentType);
	}
	/**
	 * The name is also passed as the content id, and getBytes returns this same array.
	 */
	public BinaryPart(byte[] bytes, String name, String contentType) {
		super(name, name, contentType);
		this.content = bytes;
	}

	public String getName() {
		return getPartName();
	}

	public byte[] getBytes() {
		return this.content;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
}
