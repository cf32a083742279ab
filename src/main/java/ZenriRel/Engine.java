package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Looks a SQL text up for a session: reports its result columns and tables, returns the statement written back out; settings change only while bootstrapping.
public class Engine
{
    public boolean bootstrapping;
    private final EngineListener listener;
    private final Object target;
    private boolean allowed = true;

    public Engine(EngineListener listener, Object target)
    {
        this.listener = listener;
        this.target = target;
    }

    public void setAllowed(boolean allowed)
    {
        if (!bootstrapping)
            throw new ApiException("The engine settings can only be changed while bootstrapping.");
        this.allowed = allowed;
    }

    public String getValue(String sql)
    {
        SelectQuery query;
        try
        {
            query = SelectQuery.parse(sql);
        }
        catch (ApiException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ApiException(e);
        }
        if (!allowed && query.getType() != QueryType.SELECT)
            throw new ApiException("Only SELECT statements are allowed, not " + query.getType() + ".");
        if (query.getStatement() == null)
        {
            listener.onMessage("The " + query.getType() + " statement is kept as given.");
            return sql;
        }
        SelectStatement select = query.getSelect();
        if (select == null)
            return query.getStatement().toString();
        CloneableList<FieldExpression> columns = select.getColumns();
        for (int i = 0; i < columns.size(); i++)
        {
            FieldExpression column = columns.get(i);
            listener.onEvent(i, column.hasAlias() ? column.getAlias() : column.getName());
        }
        CloneableList<SqlIdentifier> tables = select.getFromTables();
        for (SqlIdentifier table : tables)
        {
            List<String> names = new ArrayList<String>();
            for (FieldExpression column : columns)
            {
                SqlIdentifier owner = column.getTable();
                if (owner == null ? tables.size() == 1 : owner.getValue().equalsIgnoreCase(table.getSchema()))
                    names.add(column.getName());
            }
            listener.onResult(table.getName(), table.getAlias(), table.getValue(), names.toArray(new String[0]));
        }
        return query.getStatement().toString();
    }
}
