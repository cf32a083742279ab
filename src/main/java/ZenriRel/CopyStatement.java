/*
 * Holds a COPY ... FROM STDIN statement whose SQL text is built once in the constructor and
 * returned by toString.
 */
package ZenriRel;

public class CopyStatement extends Statement2
{
	private String source;
	private String options;
	private String sql;

	private ExpressionList<FieldExpression> columns;
	
	public CopyStatement(SqlIdentifier tableName, ExpressionList<FieldExpression> columns, String source, String options, ParseContext connection)
	{

		super(connection);
		this.table = tableName;
		this.columns = columns;
		this.source = source;
		this.options = options;
		sql = buildSql();
	}

	@Override
	public void execute(Visitor visitor) throws Exception
	{
		
	}
	
	@Override
	public Object clone()
	{
		// The copy shares the same column list and builds the SQL text again.
		return new CopyStatement(table, columns, source, options, connection);
	}

	private String buildSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("COPY ");
		sb.append(table.toSqlString('"'));

		// The column list is left out when it is empty or its first entry is a WhereExpression;
		// for example, columns a and b with options CSV give COPY t(a, b) FROM STDIN WITH CSV,
		// where t is the text from toSqlString.
		if (columns != null && columns.size() > 0 &&
			!(columns.get(0) instanceof WhereExpression)) // do not print where's value list
		{
			sb.append("(");

			for (int i = 0; i < columns.size(); ++i)
			{
				sb.append(columns.get(i).getValue());
				if (i != columns.size() -1)
					sb.append(", ");
			}

			sb.append(")");
		}

		sb.append(" FROM STDIN WITH " + options);


		return sb.toString();

	}


	@Override
	public ExpressionList<FieldExpression> newColumnList()
	{
		return columns;
	}

	@Override
	public String toString()
	{
		return sql;
	}

}
