package ZenriRel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

// A system table (sys_*) built in the driver: its columns, and rows listed from the connection filtered by the WHERE criteria of the query.
public abstract class VirtualTable
{
    protected final String name;
    protected FieldMetadata[] columns;

    protected VirtualTable(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String[] getAliases()
    {
        return new String[0];
    }

    public boolean matches(String tableName)
    {
        if (Strings.equalsIgnoreCase(name, tableName))
            return true;
        for (String alias : getAliases())
        {
            if (Strings.equalsIgnoreCase(alias, tableName))
                return true;
        }
        return false;
    }

    protected ConfigKey getType()
    {
        return ConfigKey.CustomizedSysTables;
    }

    public FieldMetadata[] getColumns() throws Exception
    {
        if (columns == null)
            initColumns();
        return columns;
    }

    public void initColumns() throws Exception
    {
        defineColumns();
    }

    public void defineColumns() throws Exception
    {
        if (columns == null)
            columns = new FieldMetadata[0];
    }

    public List<PropertyMap> listAuthSchemes(Executor executor, StatementContext queryContext, AbstractLoadStatement statement, ParameterList parameters) throws Exception
    {
        return new ArrayList<PropertyMap>();
    }

    public List<ConfigMap> getRows(MetadataConnection2 connection, RowContext context, AbstractLoadStatement load, ElementList arguments) throws Exception
    {
        return new ArrayList<ConfigMap>();
    }

    public List<ConfigMap> loadRows(MetadataConnection2 connection, ScanContext context, AbstractLoadStatement load, ElementList parameters) throws Exception
    {
        return new ArrayList<ConfigMap>();
    }

    public List<PropertyMap> listFunctions(MetadataConnection2 connection, StatementContext context, AbstractLoadStatement statement, ElementList parameters) throws Exception
    {
        return new ArrayList<PropertyMap>();
    }

    protected static ColumnDef7 column(int index, String name)
    {
        return new ColumnDef7(index, name, Types.VARCHAR, 255);
    }

    protected static ColumnDef7 stringColumn(int index, String name, int size)
    {
        return new ColumnDef7(index, name, Types.VARCHAR, size);
    }

    protected static ColumnDef7 textColumn(int index, String name, int size)
    {
        return stringColumn(index, name, size);
    }

    protected static ColumnDef7 fixedColumn(int index, String name, int size)
    {
        return new ColumnDef7(index, name, Types.CHAR, size);
    }

    protected static ColumnDef7 booleanColumn(int index, String name)
    {
        return new ColumnDef7(index, name, Types.BOOLEAN, 1);
    }

    protected static ColumnDef7 flagColumn(int index, String name)
    {
        return new ColumnDef7(index, name, Types.BIT, 1);
    }

    protected static ColumnDef7 intColumn(int index, String name)
    {
        return new ColumnDef7(index, name, Types.INTEGER, 10);
    }

    protected static ColumnDef7 dateColumn(int index, String name)
    {
        return new ColumnDef7(index, name, Types.TIMESTAMP, 23);
    }

    protected static ColumnDef7[] selectColumns(FieldMetadata[] defined, ExtraColumn[] extra)
    {
        int count = defined == null ? 0 : defined.length;
        ColumnDef7[] result = new ColumnDef7[count + (extra == null ? 0 : extra.length)];
        for (int i = 0; i < count; i++)
            result[i] = ColumnDef7.of(i, defined[i]);
        for (int i = count; i < result.length; i++)
            result[i] = stringColumn(i, extra[i - count].getName(), 2000);
        return result;
    }

    protected static ColumnDef[] resolveColumns(FieldMetadata[] defined, ExtraColumn[] extra)
    {
        return selectColumns(defined, extra);
    }

    protected static HashMap<String, Integer> buildColumnIndex(FieldMetadata[] columns)
    {
        HashMap<String, Integer> index = new HashMap<String, Integer>();
        for (int i = 0; i < columns.length; i++)
        {
            index.put(columns[i].getName(), i);
            index.put(Strings.normalize(columns[i].getName()), i);
        }
        return index;
    }

    protected static HashMap<String, Integer> indexColumns(FieldMetadata[] columns)
    {
        return buildColumnIndex(columns);
    }

    protected ExtraColumn[] getRequestedColumns(MetadataConnection2 connection)
    {
        String setting = connection instanceof MetadataConnection ? ((MetadataConnection) connection).getProperty(getType().name()) : null;
        List<ExtraColumn> extra = new ArrayList<ExtraColumn>();
        if (setting != null)
        {
            for (String entry : setting.split(","))
            {
                int dot = entry.lastIndexOf('.');
                String table = dot < 0 ? null : entry.substring(0, dot).trim();
                String column = entry.substring(dot + 1).trim();
                if (column.length() > 0 && (table == null || matches(table)))
                    extra.add(new ExtraColumn(column));
            }
        }
        return extra.toArray(new ExtraColumn[extra.size()]);
    }

    protected void fillExtraColumns(ExtraColumn[] extra, Vector row, FunctionInfo item)
    {
        if (extra == null)
            return;
        int first = row.size() - extra.length;
        for (int i = 0; i < extra.length; i++)
            row.set(first + i, item.getProperty(extra[i].getName()));
    }

    protected boolean shouldRethrow(MetadataConnection2 connection, StatementContext context, Exception error)
    {
        return context == null || !context.ignoresErrors();
    }

    protected static String getArgument(AbstractLoadStatement load, String column, ElementList parameters)
    {
        String[] values = getArgumentValues(load, column, parameters);
        return values == null || values.length == 0 ? null : values[0];
    }

    protected static String stringArg(AbstractLoadStatement load, String column, ElementList parameters)
    {
        return getArgument(load, column, parameters);
    }

    protected static String getCriteriaValue(AbstractLoadStatement load, String column, ElementList parameters)
    {
        return getArgument(load, column, parameters);
    }

    protected static String[] getArgumentValues(AbstractLoadStatement load, String column, ElementList parameters)
    {
        List<String> values = new ArrayList<String>();
        if (load != null)
            collectValues(load.getWhereClause(), column, parameters, values);
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }

    private static void collectValues(Expression condition, String column, ElementList parameters, List<String> values)
    {
        if (condition instanceof CompoundCriterion)
        {
            CompoundCriterion compound = (CompoundCriterion) condition;
            collectValues(compound.getLeft(), column, parameters, values);
            collectValues(compound.getRight(), column, parameters, values);
        }
        else if (condition instanceof EqualityCondition)
        {
            EqualityCondition equality = (EqualityCondition) condition;
            if (equality.getOperator() == FilterOperator.EQUAL && equality.getLeft() instanceof FieldExpression
                    && ((FieldExpression) equality.getLeft()).matches(column))
                values.add(valueOf(equality.getRight(), parameters));
        }
    }

    private static String valueOf(AbstractElement element, ElementList parameters)
    {
        if (element instanceof LiteralExpression && ((LiteralExpression) element).isParameter())
        {
            String parameterName = ((LiteralExpression) element).getFieldName();
            if (parameters != null)
            {
                for (Parameter parameter : parameters)
                {
                    if (parameter != null && Strings.equalsIgnoreCase(parameter.getText(), parameterName))
                        return parameter.getObject() == null ? null : parameter.getObject().toString();
                }
            }
            return null;
        }
        Value value = element == null ? null : element.getNode();
        return value == null || value.isNull() ? null : value.asString(null);
    }
}
