/*
 * Node rewriter that moves qualified field references from one table to another. A field matches
 * when its qualifier's schema equals sourceTable's schema, ignoring case. It is rebuilt with
 * targetTable as its qualifier, keeping its name, alias and element; unqualified or other fields
 * come back unchanged.
 */
package ZenriRel;

class TableAliasReplacer implements NodeRewriter
{
	SqlIdentifier sourceTable;
	SqlIdentifier targetTable;
	
	public TableAliasReplacer(SqlIdentifier sourceTable, SqlIdentifier targetTable)
	{
		this.sourceTable = sourceTable;
		this.targetTable = targetTable;
	}
	@Override
	public boolean matches(AbstractElement node, AbstractElement parent)
	{
		if ((node instanceof FieldExpression2)) {
			FieldExpression2 columnExpr = (FieldExpression2)node;
			if ( (columnExpr.getQualifier() != null) && (Strings.equalsIgnoreCase(columnExpr.getQualifier().getSchema(), sourceTable.getSchema())) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AbstractElement replace(AbstractElement node, AbstractElement parent)
	{
		// Repeats the matches test, so a call on a node that does not match returns it untouched.
		if ((node instanceof FieldExpression2)) {
			FieldExpression2 columnExpr = (FieldExpression2)node;
			if ( (columnExpr.getQualifier() != null) && (Strings.equalsIgnoreCase(columnExpr.getQualifier().getSchema(), sourceTable.getSchema())) ) {
				return new FieldExpression2(targetTable, columnExpr.getName(), columnExpr.getColumnAlias(), columnExpr.getElement());
			}
		}
		return node;
	}

}
