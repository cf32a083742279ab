package ZenriRel;

/**
 * Statement for creating an SQL SCHEMA.  It allows for the IF NOT EXISTS
 * clause.
 */
public class CreateSchemaStatement extends AbstractSourceObject {

    /** Whether conditional creation is applied. */
    private boolean ifNotExists = false;

    /** Name of the schema to create. */
    private String schemaName = "";

    /**
     * Constructor.
     */
    public CreateSchemaStatement(ParseContext context) {
        super(context);
    }

    /**
     * Constructor with parsing.
     * @param reader Parsing object.
     * @param context Parsing context.
     */
    public CreateSchemaStatement(ResultCursor3 reader, ParseContext context) throws Exception {
        // Token sequence read: one leading token, SCHEMA, an optional IF NOT EXISTS, then the
        // name. The reader is left just past the name token.
        super(context);

        // SCHEMA
        reader.nextRecord();
        reader.expect("SCHEMA");
        SoqlToken token = reader.peekRecord();

        // could be name or optional IF NOT EXISTS
        if (token.isKeyword("IF")) {
            reader.nextRecord();
            reader.expect("NOT");
            reader.expect("EXISTS");
            ifNotExists = true;

            // Peek again so the name check below sees the token that follows EXISTS.
            token = reader.peekRecord();
        }
        // Only the end of input is rejected here; any other token, keyword or not, is taken as the
        // schema name.
        if (token.isEnd()) {
            throw reader.validationError(
                MessageFormatter.format(
                    "Expected schema name but statement ended prematurely."));
        }
        schemaName = token.value;

        reader.nextRecord();
    }

    /**
     * Accessor for schema name.
     * @return The name of the schema to create.
     */
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * Accessor for IF NOT EXISTS setting.
     * @return Whether the "IF NOT EXISTS" clause is applied.
     */
    public boolean isIfNotExists() {
        return ifNotExists;
    }

    /**
     * Executes this statement with the given visitor; does nothing.
     * @param visitor Visitor of the statement.
     */
    @Override
    public void execute(Visitor visitor) throws Exception {
    }

    /**
     * Makes a copy of this object.
     * @return Copy of this.
     */
    @Override
    public Object clone() {
        CreateSchemaStatement out = new CreateSchemaStatement(null);
        out.copyFrom(this);
        return out;
    }

    /**
     * Copies the state of another statement.
     * @param parent Statement to copy from.
     */
    @Override
    protected void copyFrom(AbstractSourceObject parent){
        super.copyFrom(parent);
        // Throws ClassCastException when parent is not a CreateSchemaStatement.
        CreateSchemaStatement other = (CreateSchemaStatement) parent;
        ifNotExists = other.ifNotExists;
        schemaName = other.schemaName;
    }
}
