package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class PhantomTableProvider implements TableProvider
{

    /**
     * Columns kept by any column subset whatever its range; matched by exact name.
     */
    public static final String[] systemColumns =
    {
        "ID",
        "SystemModstamp",
        "LastModifiedDate",
        "CreatedDate",
        "LoginTime",
        "IsDeleted",
        "SOQL",
        "ExternalIdColumn"
    };

    private ConnectionHolder connectionConfig;
    private boolean phantomEnabled;

    /**
     * Returns the metadata information for the specified phantom table.
     * <p/>
     * Returns null for tables that are not phantom tables.
     *
     * @param catalog the catalog of the table to describe
     * @param schema  the schema of the table to describe
     * @param table   the name of the table to describe
     * @return a TableMetadata object, or null if phantom tables are disabled or the table is not a phantom table
     * @throws Exception
     */
    @Override
    public TableMetadata getTableMetadata(String catalog, String schema, String table) throws Exception
    {
        if (!phantomEnabled) {
            return null;
        }

        // labels holds extra column/label pairs; a queryall table adds "other:usequeryall" =
        // "true".
        HashMap labels = new HashMap();
        String remarks = null;

        String actualTable;
        String type = null;

        // does the table name end in _queryall?
        if (isQueryAllTable(table)) {
            type = "VIEW";
            actualTable = table.substring(0, table.length() - "_queryall".length());
            remarks = "Performs queries against " + actualTable + " that return deleted and archived records";
            labels.put("other:usequeryall", "true");
        } else {
            // does the table name end in _columnsubset?
            String charRange = getColumnSubsetRange(table);
            if (StringUtils.isEmpty(charRange)) {
                return null;
            }
            actualTable = table.substring(0, table.length() - ("_columnsubset" + charRange).length());
            remarks = "Subset of columns available in " + actualTable;
        }

        TableMetadata tableMetadata = FieldLabelResolver.describe(connectionConfig, catalog, schema, actualTable, true, true);
        if (type == null) {
            type = tableMetadata.getType();
        }

        List values = new ArrayList();

        // values is a flat list alternating column name and label. A column whose normalized name
        // is in labels takes that label and the entry is removed, so no pair is added twice.
        for (String column : tableMetadata.getColumnNames()) {
            String columnKey = StringUtils.normalize(column);
            String label;
            if (labels.containsKey(columnKey)) {
                label = (String) labels.get(columnKey);
                labels.remove(columnKey);
            } else {
                label = tableMetadata.getColumnLabel(column);
            }
            values.add(column);
            values.add(label);
        }

        // Labels not claimed by a real column are appended after the table's own columns.
        Enumeration e = StringUtils.keys(labels);
        while (e.hasMoreElements()) {
            String column = (String) e.nextElement();
            values.add(column);
            values.add(labels.get(column));
        }

        return new TableMetadata(catalog,
                schema,
                table,
                type,
                tableMetadata.isReadOnly(),
                remarks,
                false,
                values);
    }

    /**
     * Returns the column definitions for the specified phantom table.
     * <p/>
     * Returns null for tables that are not phantom tables.
     *
     * @param catalog Table catalog
     * @param schema  Table schema
     * @param table   Table name
     * @return ColumnDef[]
     * @throws Exception
     */
    @Override
    public ColumnDef[] getColumns(String catalog, String schema, String table) throws Exception
    {
        if (!phantomEnabled) {
            return null;
        }

        String actualTable = null;
        String charRange = null;

        // does the table name end in _queryall?
        if (isQueryAllTable(table)) {
            actualTable = table.substring(0, table.length() - "_queryall".length());
        } else {
            // does the table name end in _columnsubset?
            charRange = getColumnSubsetRange(table);
            if (StringUtils.isEmpty(charRange)) {
                return null;
            }
            actualTable = table.substring(0, table.length() - ("_columnsubset" + charRange).length());
        }

        // connectionConfig must be a ConnectionContext here, or the cast fails.
        ColumnDef[] columns = ((ConnectionContext) connectionConfig).fetchColumns(catalog, schema, actualTable);
        if (columns == null || columns.length == 0) {
            return null;
        }

        DescribeResult result = new DescribeResult();
        // colNumber counts only kept columns, so positions stay contiguous from 1 after filtering.
        int colNumber = 1;

        for (ColumnDef def : columns) {
            // charRange is null for queryall tables, so they keep every column.
            if (charRange != null && !matchesColumnRange(def.getTypeName(), charRange)) {
                continue;
            }
            result.add(copyColumn(def, colNumber++, catalog, schema, table));
        }

        return result.toArray();
    }

    /**
     * Initializes this tableprovider with information about the connection it
     * should operate with.
     *
     * @param connectionConfig the connection configuration
     */
    @Override
    public void initialize(ConnectionHolder connectionConfig)
    {
        this.connectionConfig = connectionConfig;
        // A missing PhantomTables property leaves phantom tables disabled.
        phantomEnabled = StringUtils.parseBoolean(this.connectionConfig.getProperty("PhantomTables"), false);
    }

    private ColumnDef copyColumn(ColumnDef def, int colNumber, String catalog, String schema, String table)
    {
        return ColumnDef.copyWithLocation(def, colNumber, catalog, schema, table, null, def.getTypeName(), null, def.getLength(), def.getScale(), def.getMaxLength(), def.getPrecision(), def.getDisplaySize(), def.isNillable(), def.isDefaultable(), def.isCaseSensitive(), def.isCreateable(), def.isUpdateable(), def.isFilterable(), def.isSortable(), def.getRelatedName(), def.getReferenceName());
    }

    private static boolean isQueryAllTable(String table) throws ParseException
    {
        return StringUtils.normalize(table).endsWith("_queryall");
    }

    private static String getColumnSubsetRange(String table) throws ParseException
    {
        // The name needs the 13-character suffix plus two range characters, 15 at least. The last
        // two characters form the range, e.g. "Lead_columnsubsetAF" gives "AF"; both must be
        // letters or digits and the first must not sort after the second, so "FA" is rejected.
        if (table.length() < "_columnsubset".length() + 2) {
            return null;
        }
        String charRange = table.substring(table.length() - 2);

        String endsWith = "_columnsubset" + charRange;
        if (!StringUtils.normalize(table).endsWith(StringUtils.normalize(endsWith))) {
            return null;
        }

        if (!StringUtils.isAlphanumeric(charRange.charAt(0)) || !StringUtils.isAlphanumeric(charRange.charAt(1)) || charRange.charAt(0) > charRange.charAt(1)) {
            return null;
        }

        return StringUtils.normalize(charRange);
    }

    private static boolean matchesColumnRange(String columnName, String charRange)
    {
        if (StringUtils.isEmpty(charRange)) {
            return true;
        }

        // always include system columns
        if (StringUtils.indexOf(systemColumns, columnName) != -1) {
            return true;
        }

        // The first character of the normalized name is compared inclusively against both ends of
        // the range.
        char start = StringUtils.normalize(columnName).charAt(0);
        return start >= charRange.charAt(0) && start <= charRange.charAt(1);
    }

    /**
     * Determines whether the specified table name is a phantom table name.
     *
     * @param table table name
     * @return true if the table is a phantom table, false otherwise.
     * @throws ParseException
     */
    public static boolean isPhantomTable(String table) throws ParseException
    {
        return isQueryAllTable(table) || !StringUtils.isEmpty(getColumnSubsetRange(table));
    }
}
