package ZenriRel;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// An executable statement: its parsed query, its text built from flagged tokens, parameter metadata and bound arguments; execute(ElementList) binds, prepares and runs execute().
public abstract class Statement3
{
    protected BindOptions bindOptions;
    protected ConnectionContext connection;
    protected SelectQuery statement;
    protected Statement2 command;
    protected ElementList elements;
    protected ElementList arguments;
    protected FieldMetadata[] metadata;
    protected MetadataList parameters;
    protected Hashtable properties = new Hashtable();
    protected boolean enabled;
    protected boolean executeFlag;
    protected int flags;
    private final StringBuilder text = new StringBuilder();
    private String operation;

    public FieldMetadata[] getMetadata() throws Exception
    {
        return metadata;
    }

    public MetadataList getParameters() throws Exception
    {
        return parameters;
    }

    public Hashtable getProperties()
    {
        return properties;
    }

    public int getFlags()
    {
        return flags;
    }

    public int getStatementType()
    {
        return statement == null ? -1 : statement.getStatementType().ordinal();
    }

    public void prepare() throws Exception
    {
        text.setLength(0);
        rewriteToCall();
        if (operation != null)
            appendToken(0, operation);
        appendExecuteKeyword();
        if (statement != null && statement.getText() != null)
            appendToken(0, statement.getText());
    }

    public void appendExecuteKeyword() throws Exception
    {
    }

    public void rewriteToCall() throws Exception
    {
    }

    public void appendToken(int flag, String token)
    {
        flags |= flag;
        if (token == null || token.length() == 0)
            return;
        if (text.length() > 0)
            text.append(' ');
        text.append(token);
    }

    public void setOperation(int flag, String operation)
    {
        flags |= flag;
        this.operation = operation;
    }

    public String getStatementText()
    {
        if (text.length() == 0 && statement != null)
            return statement.getText();
        return text.toString();
    }

    public Result execute() throws Exception
    {
        throw StatementErrors.create(ErrorCategory.STMT, "The statement [{0}] has no execution of its own.", getStatementText());
    }

    public Result execute(ElementList elements) throws Exception
    {
        this.elements = elements;
        this.arguments = elements;
        prepare();
        return execute();
    }

    public Result getAlternate() throws Exception
    {
        return null;
    }

    public void resetCache() throws Exception
    {
        this.metadata = null;
        this.parameters = null;
    }

    protected static void bindArguments(SelectQuery query, ElementList arguments) throws Exception
    {
        if (query == null || query.getStatement() == null || arguments == null)
            return;
        for (FilterCriteria marker : query.getStatement().getChildren())
        {
            if (marker == null || !marker.hasFieldName())
                continue;
            for (Parameter argument : arguments)
            {
                if (argument != null && (Strings.matchesAt(marker.getFieldName(), 0, argument.getText(), 0)
                        || Strings.matchesAt(marker.getFieldName(), 1, argument.getText(), 0)))
                {
                    Object value = argument.getObject();
                    marker.setValue(new Value(value instanceof Boolean ? ValueType.BOOLEAN : value instanceof Number ? ValueType.NUMBER : ValueType.STRING, value));
                    break;
                }
            }
        }
    }

    protected List<ParamDef> getParamDefs()
    {
        if (arguments == null)
            return null;
        List<ParamDef> definitions = new ArrayList<ParamDef>();
        for (Parameter argument : arguments)
        {
            if (argument == null)
                continue;
            ParamDef definition = new ParamDef();
            Object value = argument.getObject();
            int sqlType = value == null ? SoapTypes.UNKNOWN : SoapTypes.toSqlType(value.getClass().getSimpleName());
            definition.name = argument.getText();
            definition.sqlType = sqlType == SoapTypes.UNKNOWN ? Types.VARCHAR : sqlType;
            definition.decimalDigits = argument.getScale();
            definition.radix = 10;
            definition.position = definitions.size() + 1;
            definition.nullable = true;
            definitions.add(definition);
        }
        return definitions;
    }

    protected ColumnMetadata[] fetchColumnMetadata(String catalog, String schema, String name) throws Exception
    {
        List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        ProcedureSchema script = new ProcedureLookup(connection, null).getSchema(name + ".rsb");
        TagElement info = script == null ? null : findTag(script.load().context, "rsb:info");
        for (Object child : info == null ? new ArrayList<Object>() : info.getChildren())
        {
            TagElement tag = (TagElement) child;
            boolean input = tag.getTagName().equals("input");
            if (!input && !tag.getTagName().equals("output"))
                continue;
            List<String> attributes = new ArrayList<String>();
            for (Object attr : tag.attributes)
            {
                attributes.add(((TagAttribute) attr).getName());
                attributes.add(((TagAttribute) attr).getValue());
            }
            StringPairTable values = StringPairTable.createFromList(attributes);
            String type = StringPairTable.lookup(values, "xs:type");
            boolean required = Strings.toBoolean(StringPairTable.lookup(values, "required"), false);
            String parameter = StringPairTable.lookup(values, "name");
            columns.add(new ColumnMetadata(columns.size() + 1, parameter, catalog, schema, name, parameter,
                    SoapTypes.toSqlType(type == null ? "string" : type), 2000, 0, 10,
                    input ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnResult,
                    required ? DatabaseMetaData.procedureNoNulls : DatabaseMetaData.procedureNullable,
                    required, type, null, attributes));
        }
        return columns.toArray(new ColumnMetadata[columns.size()]);
    }

    private static TagElement findTag(TagElement tag, String tagName)
    {
        if (tag.getTagName().equalsIgnoreCase(tagName))
            return tag;
        for (Object child : tag.getChildren())
        {
            TagElement found = findTag((TagElement) child, tagName);
            if (found != null)
                return found;
        }
        return null;
    }

    public void close() throws Exception
    {
        this.elements = null;
        this.arguments = null;
        this.metadata = null;
    }
}
