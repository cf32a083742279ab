package ZenriRel;

import java.util.Hashtable;
import java.util.Vector;

// Base of the OData JSON feed writers: the entity's columns and keys as the call's item describes them (odata:table, odata:cname, odata:cdatatype, odata:iskey), the columns its operation selects, the feed opened before the first row and closed at the end.
abstract class ResultWriterBase extends ODataWriterBase
{
    static class ColumnInfo
    {
        public final String name;
        public final String type;

        ColumnInfo(String name, String type)
        {
            this.name = name;
            this.type = type;
        }
    }

    protected RsbItem options;
    protected StringBuffer output = buffer;
    protected double version;
    protected String namespace;
    protected String entityType;
    protected String entitySet;
    protected String serviceUrl;
    protected boolean singleEntity;
    protected boolean allColumns;
    protected ColumnMap columns = new ColumnMap();
    protected Hashtable selectedFields = new Hashtable();
    protected Hashtable expandedFields = new Hashtable();
    protected StringBuilder currentKey = new StringBuilder();
    protected int rowCount;
    protected int pendingRows;
    private Vector keyColumns = new Vector();
    private boolean started;

    @Override
    public void initialize(ExecutionContext context) throws ApiException3
    {
        super.initialize(context);
        options = context.getCurrentItem();
        version = odataVersion;
        namespace = containerName;
        entityType = options.tryGetValue("odata:table", true);
        entitySet = entityType;
        serviceUrl = Strings.ifEmpty(options.tryGetValue("odata:serviceurl", true), "");
        if (serviceUrl.length() > 0 && !serviceUrl.endsWith("/"))
            serviceUrl += "/";
        singleEntity = Strings.toBoolean(options.tryGetValue("odata:singleentity", true), false);
        Vector names = options.lookupValues("odata:cname", true);
        Vector types = options.lookupValues("odata:cdatatype", true);
        Vector keys = options.lookupValues("odata:iskey", true);
        for (int i = 0; names != null && i < names.size(); i++)
        {
            String name = (String) names.get(i);
            columns.put(name, new ColumnInfo(name, types != null && i < types.size() ? (String) types.get(i) : "string"));
            if (keys != null && i < keys.size() && Strings.toBoolean((String) keys.get(i), false))
                keyColumns.add(name);
        }
        allColumns = columns.isEmpty();
        for (int i = 0; currentEntityType != null && i < currentEntityType.items.size(); i++)
        {
            String name = ((SelectItem) currentEntityType.items.get(i)).name;
            int slash = name.indexOf('/');
            if (slash < 0)
            {
                selectedFields.put(StringUtils.toLower(name), name);
                continue;
            }
            String relation = StringUtils.toLower(name.substring(0, slash));
            Vector fields = (Vector) expandedFields.get(relation);
            if (fields == null)
                expandedFields.put(relation, fields = new Vector());
            fields.add(relation + ":" + name.substring(slash + 1));
        }
    }

    @Override
    protected boolean isJsonFormat()
    {
        return true;
    }

    protected boolean isSingleRoot()
    {
        return false;
    }

    protected abstract void writeStart(ExecutionContext context, RsbItem record) throws ParseException;

    protected abstract void writeRecord(ExecutionContext context, RsbItem record) throws ParseException;

    @Override
    public void writeItem(ExecutionContext context, RsbItem item) throws ApiException3
    {
        try
        {
            if (!started && !singleEntity)
                writeStart(context, item);
            started = true;
            writeRecord(context, item);
        }
        catch (ParseException e)
        {
            onException(context, e);
        }
    }

    public void writeEnd(ExecutionContext context) throws ApiException3
    {
        if (!singleEntity)
        {
            if (!started && isSingleRoot())
                writeStart(context, options);
            if (started || isSingleRoot())
            {
                output.append("]");
                if (version < 3.0D)
                    output.append(version == 1.0D ? "\r\n}" : "\r\n}\r\n}");
                else
                    output.append("}");
                if (!StringUtils.isEmpty(options.tryGetValue("odata:callback", true)))
                    output.append(")");
            }
        }
        else if (started && !StringUtils.isEmpty(options.tryGetValue("odata:callback", true)))
        {
            output.append(")");
        }
        flush(context);
    }

    protected void onException(ExecutionContext context, ParseException parseException) throws ParseException
    {
        writeError(context, parseException);
    }

    protected void prepareRecord(RsbItem record)
    {
        currentKey.setLength(0);
        for (int i = 0; i < keyColumns.size(); i++)
        {
            String name = (String) keyColumns.get(i);
            String value = record.tryGetValue(name, true);
            if (value != null && StringUtils.isEqualNoCase(getColumnInfo(name).type, "string"))
                value = "'" + value + "'";
            if (i > 0)
                currentKey.append(",");
            if (keyColumns.size() > 1)
                currentKey.append(name).append("=");
            currentKey.append(value);
        }
        if (currentKey.length() > 0)
            currentKey.insert(0, "(").append(")");
    }

    protected ColumnInfo getColumnInfo(String key)
    {
        ColumnInfo column = (ColumnInfo) columns.get(key);
        return column != null ? column : new ColumnInfo(key, "string");
    }

    protected void appendComma()
    {
        appendSeparator(output);
    }

    protected void appendCommaTo(StringBuffer textBuffer)
    {
        appendSeparator(textBuffer);
    }

    protected void writeField(String name, String type, String value) throws ApiException3
    {
        writeTypedProperty(name, type, value, output);
    }

    protected void writeFieldTo(String name, String type, String value, StringBuffer textBuffer) throws ApiException3
    {
        writeTypedProperty(name, type, value, textBuffer);
    }

    protected void flush(ExecutionContext context) throws ApiException3
    {
        flushBuffer(context);
    }
}
