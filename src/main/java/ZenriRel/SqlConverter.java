package ZenriRel;

// Converts a SQL text to the driver's normalized form: parsed, tables put in the default schema, written back out.
public class SqlConverter extends ConverterBase
{
    public boolean configuring;
    private boolean validation = true;
    private boolean strict = true;

    public SqlConverter(ConverterListener listener, Object host)
    {
    }

    public void setValidation(boolean validation)
    {
        this.validation = validation;
    }

    public void setStrict(boolean strict)
    {
        this.strict = strict;
    }

    public String convertSql(String sql)
    {
        SelectQuery query;
        try
        {
            query = SelectQuery.parse(sql);
        }
        catch (Exception e)
        {
            if (validation || strict)
                throw e instanceof ApiException ? (ApiException) e : new ApiException(e);
            return sql;
        }
        SelectStatement select = query.getSelect();
        if (select == null)
            return sql;
        if (schema.length() > 0)
        {
            CloneableList<SqlIdentifier> tables = select.getFromTables();
            for (int i = 0; i < tables.size(); i++)
            {
                SqlIdentifier table = tables.get(i);
                if (Strings.isNullOrEmpty(table.getSchema()) && !table.hasNested())
                    tables.set(i, SqlIdentifier.copyBuilder(table).setSchema(identifier(schema)).build());
            }
        }
        return select.toString();
    }
}
