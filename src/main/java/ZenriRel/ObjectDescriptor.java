/*
 * Holds an object's fixed id and name, plus mutable metadata, values, and input and output column
 * arrays that start out empty.
 */
package ZenriRel;

final class ObjectDescriptor
{
	public ObjectDescriptor(long id, String name) {
		this.id = id;
		this.name = name;

	}

	public final long id;
	public ObjectMetadata metadata;

	public final String name;

	public Object[] values;

	public ColumnInfo[] inputColumns = new ColumnInfo[0];
	public ColumnInfo[] outputColumns = new ColumnInfo[0];
}
