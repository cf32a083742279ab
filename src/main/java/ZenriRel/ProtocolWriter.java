/*
 * Output interface, extending ProtocolBase, for writing codes, status lines, messages, typed
 * fields and attributes. It also writes named, typed references to other named, typed targets,
 * with a label and optional position data.
 */
package ZenriRel;

public interface ProtocolWriter
	extends ProtocolBase
{

	public abstract void writeCode(int code, String text);

	public abstract void writeField(String name, int type, String value);

	public abstract void writeStatus(int code, String text);

	public abstract void writeMessage(int code, String text);

	public abstract void writeType(String name, int type);

	public abstract void writeAttribute(int code, String name, String value);

	/**
	 * writeLink, writeReference and writeRange share the same name, type, target and label
	 * arguments; writeReference adds a positions array and writeRange adds a start and end.
	 */
	public abstract void writeReference(String name, int type, String target, int targetType, String label, int positions[]);

	public abstract void writeLink(String name, int type, String target, int targetType, String label);

	public abstract void writeRange(String name, int type, String target, int targetType, String label, int start, int end);
}
