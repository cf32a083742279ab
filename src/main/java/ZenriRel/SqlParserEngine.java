package ZenriRel;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

// Parses a SQL text and reports its tables, aliases and result columns to the callbacks; settings change only while configuring.
public class SqlParserEngine
{
    public boolean configuring;
    private final ParserCallbacks callbacks;
    private boolean verbose;
    private int mode;
    private String catalog = "";
    private String schema = "";

    public SqlParserEngine(ParserCallbacks callbacks, Object handler)
    {
        this.callbacks = callbacks;
    }

    private void checkConfiguring()
    {
        if (!configuring)
            throw new ApiException("The parser settings can only be changed while configuring.");
    }

    public void setVerbose(boolean verbose)
    {
        checkConfiguring();
        this.verbose = verbose;
    }

    public void setMode(int mode)
    {
        checkConfiguring();
        this.mode = mode;
    }

    public void setCatalog(String catalog)
    {
        checkConfiguring();
        this.catalog = catalog == null ? "" : catalog;
    }

    public void setSchema(String schema)
    {
        checkConfiguring();
        this.schema = schema == null ? "" : schema;
    }

    public String evaluate(String sql)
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
        callbacks.reset();
        SelectStatement select = query.getSelect();
        if (select == null)
            return sql;
        String defaultTable = null;
        Map<String, String> refs = new HashMap<String, String>();
        for (SqlIdentifier table : select.getFromTables())
        {
            String name = qualify(table.getValue());
            if (defaultTable == null)
                defaultTable = name;
            if (table.getSchema() != null)
                refs.put(table.getSchema().toLowerCase(), name);
            callbacks.tableDefined(name, table.getValue());
            if (table.isAliased())
                callbacks.aliasDefined(table.getSchema(), name, table.getSchema(), table.getValue());
        }
        int index = 0;
        for (FieldExpression column : select.getColumns())
        {
            String tableName = column.getTable() == null ? defaultTable : refs.getOrDefault(column.getTable().getValue().toLowerCase(), qualify(column.getTable().getValue()));
            String label = column.hasAlias() ? column.getAlias() : column.getName();
            int type = sqlTypeOf(column.getDataType());
            callbacks.fieldDefined(column.getName());
            if (column.hasAlias())
                callbacks.fieldAliasDefined(column.getName(), tableName, column.getAlias(), label);
            if (verbose)
                callbacks.queryColumnDefined(sql, label, type, column.getName());
            callbacks.resultColumnDefined(index++, label, type, column.getName(), tableName, tableName, label, mode);
        }
        return query.getStatement().toString();
    }

    private String qualify(String table)
    {
        if (table == null || table.indexOf('.') >= 0)
            return table;
        String prefix = catalog.length() > 0 && schema.length() > 0 ? catalog + "." + schema : catalog + schema;
        return prefix.length() == 0 ? table : prefix + "." + table;
    }

    private static int sqlTypeOf(String dataType)
    {
        if ("bit".equals(dataType))
            return Types.BIT;
        if ("double".equals(dataType))
            return Types.DOUBLE;
        return Types.VARCHAR;
    }
}
