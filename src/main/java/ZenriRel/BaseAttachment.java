package ZenriRel;

import java.io.InputStream;

// An attachment of a message: content type, file name, title, disposition and the content stream.
public class BaseAttachment implements Cloneable
{
	protected String contentType = "";
	protected String fileName = "";
	protected String title = "";
	protected String disposition = "";
	protected InputStream data = null;

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setFileName(String fileName)
	{
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		setRawName(slash >= 0 ? fileName.substring(slash + 1) : fileName);
	}

	protected void setRawName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDisposition(String disposition)
	{
		this.disposition = disposition;
	}

	protected InputStream readStream()
	{
		return data;
	}

	protected String getData()
	{
		return title.isEmpty() ? fileName : title;
	}

	protected void setData(InputStream data)
	{
		this.data = data;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
