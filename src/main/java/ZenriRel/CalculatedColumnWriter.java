/*
 * Writes one output row per calculated column, taking input either from a column metadata object
 * or from a configuration row. Each row carries table name, column name and formula. Names can
 * have a three-character suffix removed, controlled by the connection's StripCustomSuffix
 * property. The formula is written as null unless the constructor was told to include it.
 */
package ZenriRel;

class CalculatedColumnWriter implements ExecuteOptions {
    private final ApiRequest writer;
    private final boolean stripSuffix;
    private final boolean includeFormula;

    /**
     * StripCustomSuffix defaults to false when the property is unset or cannot be read as a
     * boolean.
     */
    CalculatedColumnWriter(BindOptions connection, ApiRequest writer, boolean includeFormula) throws ApiException3 {
        this.writer = writer;
        this.includeFormula = includeFormula;
        this.stripSuffix = Strings.toBoolean(connection.getProperty("StripCustomSuffix"), false);
    }

    public void writeColumn(FieldMetadata column) throws ApiException3 {
        // The column's path fills the table slot and its type name fills the column slot. The
        // formula comes from the column's calculatedformula entry.
        writeColumnRow(column.getPath(), column.getTypeName(), column.resolve("calculatedformula"));
    }

    @Override
    public void process(ConfigMap row) throws ApiException3 {
        // Rows whose calculated value is missing or not true are skipped, so only calculated
        // columns reach the writer.
        if (Strings.toBoolean(row.getValue("calculated"), false)) 
            writeColumnRow(row.getValue("TableName"), row.getValue("ColumnName"), row.getValue("calculatedformula"));
    }

    /**
     * Sets the three fields and then commits, so each call produces exactly one row on the shared
     * writer.
     */
    public void writeColumnRow(String tableName, String columnName, String formula) throws ApiException3 {
        writer.put("TableName", stripCustomSuffix(tableName));
        writer.put("ColumnName", stripCustomSuffix(columnName));
        writer.put("Formula", includeFormula ? formula : null);
        writer.commitRow();
    }

    // Drops the three-character suffix when the option is set.
    private String stripCustomSuffix(String value) {
        // Null or empty values and values without a known suffix are returned unchanged. For
        // example, a matching 10-character name keeps its first 7 characters.
        if (stripSuffix && (!Strings.isNullOrEmpty(value) && SalesforceQueryBase.hasKnownSuffix(value))) {
            value = value.substring(0, value.length() - 3);
        }
        return value;
    }
}
