package ZenriRel;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

// A JSON document to build member by member or to load and walk by path ("/json/a/[2]"); mode bit 1 builds the tree at parse, bit 2 reads values as JSON text.
public class JsonResponse
{
	protected final Object eventListener;
	protected final Object lock;
	private JsonReader reader = new JsonReader();
	private boolean jsonMode;

	public JsonResponse(Object eventListener, Object lock)
	{
		this.eventListener = eventListener;
		this.lock = lock;
	}

	public void reset()
	{
		reader = new JsonReader();
		jsonMode = false;
	}

	public void setEnabled(boolean enabled)
	{
		reader.setWritable(enabled);
	}

	public void setMode(int mode)
	{
		reader.setBuildTree((mode & 1) != 0);
		jsonMode = (mode & 2) != 0;
		reader.setJsonMode(jsonMode);
	}

	public void put(String key, String value, int type)
	{
		reader.startEditing();
		reader.moveTo("/json/" + key);
		reader.writeValue(value, type);
		reader.flush();
		reader.moveTo("/json");
	}

	public void load(byte[] data)
	{
		reader.setText(new String(data, StandardCharsets.UTF_8));
	}

	public void setInputFormat(int format)
	{
		if (format != 1)
			throw new ApiException(201, "Unsupported input format: " + format + "; the document is read as JSON (1).");
	}

	public void parse()
	{
		reader.parse();
	}

	public void setPath(String path)
	{
		reader.moveTo(path);
	}

	public String getPath()
	{
		return reader.getPath();
	}

	public boolean hasPath(String path)
	{
		if (!reader.hasPath(path))
			return false;
		reader.moveTo(path);
		return true;
	}

	public int getChildCount()
	{
		return reader.getChildCount();
	}

	public Vector getChildren()
	{
		Vector children = new Vector();
		boolean array = reader.getNodeType() == JsonReader.ARRAY;
		reader.setJsonMode(true);
		try {
			for (int i = 0; i < reader.getChildCount(); i++)
				children.add(new JsonArray(array ? reader.getElementName() : reader.getChildName(i), reader.getChildValue(i)));
		} finally {
			reader.setJsonMode(jsonMode);
		}
		return children;
	}

	public String getElementName()
	{
		return reader.getElementName();
	}

	public String getParentName()
	{
		String path = reader.getPath();
		int slash = path.lastIndexOf('/');
		if (slash <= 0)
			return "";
		reader.moveTo(path.substring(0, slash));
		String name = reader.getElementName();
		reader.moveTo(path);
		return name;
	}

	public String getText()
	{
		return reader.getText();
	}

	public JsonArray getArray()
	{
		return new JsonArray(getElementName(), getSubTree());
	}

	public String getSubTree()
	{
		reader.setJsonMode(true);
		try {
			return reader.getText();
		} finally {
			reader.setJsonMode(jsonMode);
		}
	}
}
