package ZenriRel;

/**
 * A ResultCursor4 that also provides access to an associated schema.
 */
public interface SchemaSource extends ResultCursor4
{
	/**
	 * Returns the schema record tied to this cursor.
	 */
	public ResultRecord getSchema() throws ApiException3;
}
