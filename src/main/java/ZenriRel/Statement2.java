/*
 * Base for parsed statements. It holds the target table, names, filter children, pages and a
 * case-insensitive property map, and resolves tables and columns against them. findColumn looks
 * first in a matching table's nested query, then scans the column list from newColumnList,
 * filtering by table when one is named. Subclasses supply execute and clone, and use copyFrom to
 * copy shared state; toString renders the statement through an SQL writer.
 */
package ZenriRel;

public abstract class Statement2 implements Duplicable, ApiMarker
{
	protected ParseContext		connection    		= null;
	protected ExpressionList<String>				names   			= new ExpressionList<String>();
	protected String				name				= null;
	protected SqlIdentifier			table			= null;
	protected ExpressionList<FilterCriteria>		children		= new ExpressionList<FilterCriteria>();
	protected int 					count				= 0;
	protected ExpressionList<PageEntry>				pages				= null;
	protected boolean				nativeQuery			= false;
	
	protected Statement2(ParseContext connection)
	{
		this.connection = connection;
	}

	private final ScopeMap scope = new ScopeMap(null);

	public ScopeMap getScope()
	{
		return scope;
	}

	private final java.util.Hashtable<String, String> properties = new java.util.Hashtable<String, String>();

	public java.util.Hashtable<String, String> getProperties()
	{
		return properties;
	}

	public String getProperty(String name)
	{
		// Keys are stored lowercased, so lookups ignore case; a null name gives null.
		return name == null ? null : properties.get(name.toLowerCase());
	}

	public void setProperty(String name, String value)
	{
		// A null value removes the key instead of storing null, which a Hashtable would reject.
		if (value == null)
			properties.remove(name.toLowerCase());
		else
			properties.put(name.toLowerCase(), value);
	}

	public boolean isPassThroughMode()
	{
		// An unset QueryPassthrough property means false.
		return Strings.toBoolean(getProperty("QueryPassthrough"), false);
	}

	public RequestInfo getRequestInfo()
	{
		return null;
	}

	public RequestInfo getRequest()
	{
		return getRequestInfo();
	}

	public ExecuteCommand getCommand()
	{
		RequestInfo request = getRequestInfo();
		// Without request info there is no command, and null is returned.
		return request == null ? null : new ExecuteCommand(request.getHandler(), request.getStatementCount());
	}

	public abstract void execute(Visitor visitor) throws Exception;
	
	public ParseContext getConnection()
	{
		return connection;
	}
	
	public SqlIdentifier getTable()
	{
		return table;
	}

	public ExpressionList<String> getNames()
	{
		return names;
	}

	public ExpressionList newColumnList()
	{
		return new ExpressionList<FieldExpression>();
	}
	
	public void setColumns(ExpressionList<FieldExpression> columns)
	{
	}

	public void setPages(ExpressionList<PageEntry> pages)
	{
		this.pages = pages;
	}

	public ExpressionList<PageEntry> getPages()
	{
		return pages;
	}
	
	public Expression getExpression()
	{
		return null;
	}

	public void addExpression(Expression exp)
	{
	}
	
	public void removeExpression(Expression exp)
	{
	}
	
	/**
	 * Search for a column given a table name and a column name.
	 */
	public FieldExpression findColumn(String tableName, String columnName)
	{
		if (columnName == null)
		{
			return null;
		}

		SqlIdentifier eT = null;
		if (tableName != null && tableName.length() > 0)
		{
			eT = this.findTable(tableName);
			// A column found in the matching table's nested query wins over the statement's own
			// columns.
			if (eT != null && eT.hasNested())
			{
				FieldExpression c = eT.getNestedQuery().findColumn(null, columnName);
				if (c != null)
				{
					return c;
				}
			}
		}

		// In this class newColumnList returns a fresh empty list, so this scan finds columns only
		// where a subclass overrides it.
		ExpressionList<FieldExpression> columns = this.newColumnList();
		for (int i = 0; i < columns.size(); i++)
		{
			FieldExpression c = columns.get(i);
			String alias = c.getAlias();
			String colName = c.getName();
			SqlIdentifier tn = c.getTable();
			boolean tm = true;
			if (eT != null)
			{
				String etv = eT.getValue();
				String ets = eT.getSchema();
				// A column without its own table always matches. A column with a table matches
				// when that table's value or schema equals the requested name, the found table's
				// value or the found table's schema.
				if (tn != null)
				{
					tm = false;
					if (tableName.equals(tn.getValue()) || tableName.equals(tn.getSchema()))
					{
						tm = true;
					}
					else if (etv.equals(tn.getValue()) || etv.equals(tn.getSchema()))
					{
						tm = true;
					}
					else if (ets.equals(tn.getValue()) || ets.equals(tn.getSchema()))
					{
						tm = true;
					}
				}
			}

			if (tm)
			{
				// FieldExpression2 columns match on alias or name, other columns on name only,
				// both ignoring case.
				if (c instanceof FieldExpression2)
				{
					if (columnName.equalsIgnoreCase(alias) || columnName.equalsIgnoreCase(colName))
					{
						return c;
					}
				}
				else if (columnName.equalsIgnoreCase(colName))
				{
					return c;
				}
			}
		}

		return null;
	}
	
	public SqlIdentifier findTable(String name)
	{
		SqlIdentifier res = null;
		SqlIdentifier thisTable = this.getTable();
		if (thisTable != null && name != null)
		{
			// With both a name and a table, the table is returned only when the name equals its
			// schema or value, ignoring case. With no name or no table, the table itself is
			// returned, which may be null.
			if (Strings.equalsIgnoreCase(name, thisTable.getSchema()) || Strings.equalsIgnoreCase(name, thisTable.getValue()))
			{
				res = thisTable;
			}
		}
		else
		{
			res = thisTable;
		}
		return res;
	}
	
	public ExpressionList<FilterCriteria> getChildren()
	{
		return children;
	}
	
	public int getCount()
    {
        return count;
    }

	public String getDisplayName()
	{
		// Falls back from the explicit name to the value of the table's root identifier, then to
		// an empty string.
		if (IdentifierParser.hasValue(this.name))
		{
			return this.name;
		}
		
		if (this.getTable() != null)
		{
			SqlIdentifier root = this.getTable().getRoot();
			if (root != null && root.getValue() != null)
			{
				return root.getValue();
			}
		}
		return "";
	}

	public void setTable( SqlIdentifier newTable )
    {
        table = newTable;
    }

    /**
     * Set the children
     */
    public void setChildren( ExpressionList<FilterCriteria> value )
    {
        children = value;
    }
    
    public void setName( String name )
    {
        this.name = name;
    }

    public void setNativeQuery( boolean nativeQuery )
    {
        this.nativeQuery = nativeQuery;
    }
    
	public boolean isDerived()
	{
		return false;
	}

	public boolean isView()
	{
		return false;
	}

	public boolean isNativeQuery()
	{
		// A statement is native when flagged, or when its expression holds a SOQL element.
		return nativeQuery || FieldLabelResolver.findElement(getExpression(), "SOQL", false) != null;
	}
	
	public abstract Object clone();
	
	protected void copyFrom(Statement2 other)
	{
		this.connection = other.connection;
		// names is cloned and children gets a new list of the same criteria, while table and pages
		// are shared with the source.
		this.names = other.names == null ? null : (ExpressionList<String>)other.names.clone();
		this.name = other.name;
		this.table = other.table;
		this.pages = other.pages;
		this.nativeQuery = other.nativeQuery;
		if (other.children == null)
		{
			this.children = null;
		}
		else
		{
		    this.children = new ExpressionList<FilterCriteria>();
		    for (FilterCriteria k : other.children)
		    {
		        this.children.add(k);
		    }
		}
	}

	public String toString()
	{
		try
		{
			SqlWriter writer = SqlWriter.create();
			writer.write(this);
			return writer.getText();
		}
		catch (Exception e)
		{
			// Rendering errors are returned as message text instead of being thrown.
			return Strings.getErrorMessage(e);
		}
	}
}
