/*
 * Callback interface with a single visit method that takes a ColumnList and may throw any
 * Exception.
 */
package ZenriRel;

public interface Visitor2
{
	public abstract void visit(ColumnList raw)
		throws Exception;
}
