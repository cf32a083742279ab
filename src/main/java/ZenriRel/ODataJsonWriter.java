/*
 * Writes query results as OData JSON. writeStart opens the envelope for the configured protocol
 * version, and each writeRecord call appends one entity: its inline-expanded relationships first,
 * then its selected columns. Versions below 3 use the "d" wrapper and a __metadata object per
 * entity, while version 3 and later use a context URL and a "value" array. recordCount decides
 * where separators go, and output is flushed once more than 150 rows are pending. initialize
 * builds the metadata URI root and the qualified type name that records need.
 */
package ZenriRel;

import java.util.Enumeration;
import java.util.Vector;

class ODataJsonWriter extends ResultWriterBase
{
    public static String METADATA_KEY = "__metadata";
    public static String URI_KEY = "uri";
    public static String TYPE_KEY = "type";

    /**
     * Number of entities written so far; once it is non-zero, each new entity starts with ", ".
     */
    private int recordCount = 0;
    private String qualifiedName = null;
    private String serviceRoot = null;
    private boolean hasError = false;

    @Override
    public void initialize(ExecutionContext context) throws ParseException
    {
        super.initialize(context);
        // Built after super.initialize from the namespace, entity type, service URL and entity set
        // as they stand at that point.
        this.qualifiedName = this.namespace + "." + this.entityType;
        this.serviceRoot = this.serviceUrl + this.entitySet;
    }

    @Override
    protected boolean isSingleRoot()
    {
        return true;
    }

    @Override
    protected void onException(ExecutionContext context, ParseException parseException) throws ParseException
    {
        super.onException(context, parseException);
        this.hasError = true;
    }

    @Override
    protected void writeStart(ExecutionContext context, RsbItem record) throws ParseException
    {
        String callback = this.options.getStringValue("odata:callback", true);
        // A JSONP callback keeps only letters, decimal digits, '_', '$' and '.', so "cb-1()" is
        // written as "cb1(".
        if (!StringUtils.isEmpty(callback))
            this.output.append(callback.replaceAll("[^\\p{L}\\p{Nd}_$.]", "")).append("(");
        if (this.version >= 3.0D)
        {
            if (this.version >= 4.0D)
                this.output.append("{\"@odata.context\":\"");
            else
                this.output.append("{\"odata.metadata\":\"");
            this.output.append(this.serviceUrl).append("$metadata#").append(StringUtils.escape(this.entitySet)).append("\",");
            String countProperty = "";
            String returnCount = this.options.getStringValue("odata:return_count", true);
            // Below version 4 a count appears only when inlinecount is "allpages". From version 4
            // on it appears when count is true or a return count is set, and a missing return
            // count is written as 0.
            if (this.version < 4.0D)
            {
                String inlineCount = this.options.getStringValue("odata:inlinecount", true);
                if (StringUtils.isEqual(inlineCount, "allpages"))
                    countProperty = "\"odata.count\":" + (returnCount == null ? "0" : returnCount) + ",";
            }
            else if (StringUtils.toBoolean(this.options.getStringValue("odata:count", true), false) || !StringUtils.isEmpty(this.options.getStringValue("odata:return_count", false)))
            {
                countProperty = "\"@odata.count\":" + (returnCount == null ? "0" : returnCount) + ",";
            }

            if (!StringUtils.isEmpty(countProperty))
                this.output.append(countProperty);
            this.output.append("\"value\":[");
        }
        else
        {
            // Version 1.0 puts the array directly under "d", while the other versions below 3 nest
            // it inside "d"."results".
            if (this.version == 1.0D)
            {
                this.output.append("{\r\n");
                this.output.append("\"d\" : ");
            }
            else
            {
                this.output.append("{\r\n");
                this.output.append("\"d\" : {\r\n");
                this.output.append("\"results\": ");
            }

            this.output.append("[");
        }
    }

    @Override
    protected void writeRecord(ExecutionContext context, RsbItem record) throws ParseException
    {
        ++this.rowCount;
        this.prepareRecord(record);
        // A single entity gets its own callback prefix and its own context or "d" header.
        if (this.singleEntity)
        {
            String callback = this.options.getStringValue("odata:callback", true);
            if (!StringUtils.isEmpty(callback))
                this.output.append(callback.replaceAll("[^\\p{L}\\p{Nd}_$.]", "")).append("(");
        }

        if (this.recordCount > 0)
            this.output.append(", ");
        this.output.append("{");
        if (this.singleEntity)
        {
            if (this.version >= 3.0D)
            {
                if (this.version >= 4.0D)
                {
                    this.output.append("\"@odata.context\":\"").append(this.serviceUrl).append("$metadata#").append(StringUtils.escape(this.entitySet))
                            .append("/$entity\"");
                }
                else
                {
                    this.output.append("\"odata.metadata\":\"").append(this.serviceUrl).append("$metadata#").append(StringUtils.escape(this.entitySet))
                            .append("/@Element\"");
                }

                this.appendComma();
            }
            else
            {
                // This brace is opened here and closed by the extra brace written just before the
                // entity's final one.
                this.output.append("\"d\" : {\r\n");
            }
        }

        if (this.version < 3.0D)
            this.writeMetadata(this.serviceRoot, this.qualifiedName, "");
        RsbItem dataRecord = context.getCurrentItem();
        // Relationship names are read as 1-based multi-values of relationship:name, with the
        // matching table and type at the same position.
        int relCount = record.countValues("relationship:name");
        boolean mappedOnePerKeyField = false;

        int j;
        for (j = 1; j <= relCount; ++j)
        {
            String entry = record.getValueAt("relationship:name", j);
            String relName = StringUtils.toLower(entry);
            String idx2 = record.getValueAt("relationship:table", j);
            String valueList = record.getValueAt("relationship:type", j);
            Vector mappedTypes = dataRecord.listKeys(relName + ":*", false);
            // A relationship is written only when the context's current item has at least one
            // relName:* key.
            if (mappedTypes.size() > 0)
            {
                Vector fieldCount = (Vector) this.expandedFields.get(relName);
                // The row count comes from relName_count, or 0 if that is absent, but a
                // relationship of type 1 always gets exactly one row.
                int nodeType = StringUtils.toInt(record.getValue(relName + "_count"), 0);
                if (StringUtils.toInteger(valueList) == 1)
                    nodeType = 1;

                if (this.version < 3.0D)
                    this.appendComma();

                this.output.append("\"").append(entry).append("\": ");
                Boolean xmlNodes = Boolean.valueOf(true);
                StringBuffer stringBuffer = new StringBuffer();
                String[] fieldName = new String[mappedTypes.size()];
                String[] fieldValue = new String[mappedTypes.size()];
                String[] fieldMetadata = new String[mappedTypes.size()];

                int m;
                for (m = 0; m < mappedTypes.size(); ++m)
                {
                    String n = mappedTypes.get(m).toString();
                    // A key is used only if it starts with the relationship prefix and, when an
                    // expanded list exists, that list names it. Its type comes from
                    // relName_suffix_type, e.g. "orders:id" reads "orders_id_type".
                    if ((null == fieldCount || fieldCount.contains(n)) && (n.startsWith(relName + ":")))
                    {
                        fieldName[m] = n;
                        fieldValue[m] = dataRecord.getStringValue(n, true);
                        fieldMetadata[m] = dataRecord.getValue(relName + "_" + n.substring(relName.length() + 1) + "_type");
                    }
                }

                for (m = 0; m < nodeType; ++m)
                {
                    stringBuffer.append("{");
                    if (this.version < 3.0D)
                    {
                        // Keys are 1-based here. A string key is quoted, so 42 becomes "(42)" and
                        // abc becomes "('abc')".
                        String key = record.getValueAt(relName + "_key", m + 1);
                        if (!StringUtils.isEmpty(key))
                        {
                            if (StringUtils.isEqualNoCase(record.getValueAt(relName + "_key_type", m + 1), "string"))
                                key = "'" + key + "'";
                            key = "(" + key + ")";
                        }

                        this.writeMetadataTo(this.serviceUrl + idx2, this.namespace + "." + idx2, key, stringBuffer);
                        this.appendCommaTo(stringBuffer);
                    }

                    boolean written = false;
                    for (int k = 0; k < mappedTypes.size(); ++k)
                    {
                        if (null != fieldName[k])
                        {
                            // Values carry a 0-based row suffix, e.g. "orders:id_0" for the first
                            // row. xmlNodes stays true only while every value read is empty.
                            String value = record.getValue(fieldName[k] + "_" + m);
                            if (xmlNodes.booleanValue() && !StringUtils.isEmpty(value))
                                xmlNodes = Boolean.valueOf(false);
                            if (written)
                                this.appendCommaTo(stringBuffer);

                            this.writeFieldTo(fieldValue[k], fieldMetadata[k], value, stringBuffer);
                            written = true;
                        }
                    }

                    stringBuffer.append("}");
                    if (m < nodeType - 1)
                        this.appendCommaTo(stringBuffer);
                }

                // If every value was empty, the rows are dropped: type 0 yields [] and other types
                // yield null. Otherwise type 0 wraps the rows in an array and other types write
                // them bare.
                if (xmlNodes.booleanValue())
                    if (StringUtils.toInteger(valueList) == 0)
                        this.output.append("[]");
                    else
                        this.output.append("null");
                else if (StringUtils.toInteger(valueList) == 0)
                    this.output.append("[").append(stringBuffer).append("]");
                else
                    this.output.append(stringBuffer);

                // From version 3 on, the separator follows each relationship, since no __metadata
                // precedes it; below 3 it was written ahead of the name.
                if (this.version > 2.0D)
                    this.appendComma();
            }
        }

        Enumeration columnKeys;
        // With allColumns, every record key is written under its own name; otherwise the
        // configured columns are written under their column names.
        if (this.allColumns)
            columnKeys = record.listKeys((String)null, false).elements();
        else
            columnKeys = this.columns.keys();
        while (columnKeys.hasMoreElements())
        {
            String columnKey = (String)columnKeys.nextElement();
            ResultWriterBase.ColumnInfo column = this.getColumnInfo(columnKey);
            String columnName = StringUtils.toLower(column.name);
            // A column is kept when nothing is selected, when "*" is selected, or when its
            // lowercase name is selected.
            if (this.selectedFields.size() <= 0 || this.selectedFields.containsKey("*") || this.selectedFields.containsKey(columnName))
            {
                // The value is looked up by key first and then by lowercase name. Only the first
                // value is written, and a missing value is passed as null.
                Vector values = record.lookupValues(columnKey, true);
                if (null == values)
                    values = record.lookupValues(columnName, true);
                // Below version 3 every column is preceded by a separator; from version 3 on, only
                // columns after the first are.
                if (this.version < 3.0D || mappedOnePerKeyField)
                    this.appendComma();
                String columnType = column.type;
                if (!this.allColumns)
                    columnKey = column.name;
                this.writeField(columnKey, columnType, null == values ? null : (String)values.elementAt(0));
                mappedOnePerKeyField = true;
            }
        }

        // When no column was written, a trailing ", " left by a header or relationship is removed
        // if present.
        if (!mappedOnePerKeyField)
            this.trimTrailingComma(this.output);
        if (this.singleEntity && this.version <= 2.0D)
            this.output.append("}");
        this.output.append("}");
        ++this.pendingRows;
        // The count restarts after each flush, so a flush happens on every 151st row.
        if (this.pendingRows > 150)
        {
            this.flush(context);
            this.pendingRows = 0;
        }

        // The count is raised last, so the separator at the top of the method applies from the
        // second entity on.
        ++this.recordCount;
    }

    private void writeMetadata(String v, String type, String uID)
    {
        this.writeMetadataTo(v, type, uID, this.output);
    }

    private void writeMetadataTo(String uri, String type, String uID, StringBuffer textBuffer)
    {
        textBuffer.append("\r\n").append("\"").append(METADATA_KEY).append("\": {\r\n");
        if (uri != null)
        {
            // An empty key falls back to the current key. A null uri leaves out the URI and its
            // comma, and a null type leaves out the type.
            if (StringUtils.isEmpty(uID))
                uID = this.currentKey.toString();
            textBuffer.append("\"").append(URI_KEY).append("\": \"").append(uri).append(uID).append("\"");
        }

        if (type != null)
        {
            if (uri != null)
                this.appendCommaTo(textBuffer);
            textBuffer.append("\"").append(TYPE_KEY).append("\": \"").append(type).append("\"\r\n");
        }

        textBuffer.append("}");
    }

    private void trimTrailingComma(StringBuffer textBuffer)
    {
        // Deletes ", " only when the buffer ends with exactly that pair.
        if (StringUtils.isEqual(", ", textBuffer.substring(textBuffer.length() - ", ".length())))
            textBuffer.delete(textBuffer.length() - ", ".length(), textBuffer.length());
    }
}
