/*
 * Parses and holds a LOADFOLDER command: an optional INTO target table and a WITH list of
 * key=value options. A Projection option is parsed into field/alias pairs and kept both as the
 * projection list and, re-serialized, as the single Projection option. Executing it does nothing
 * here, and cloning deep-copies the option, projection and clause lists.
 */
package ZenriRel;

public class LoadFolderCommand extends AbstractSourceObject {

    /**
     * Options keep their parse order, except that setProjection moves Projection to the end.
     */
    private ExpressionList<Option> options = new ExpressionList();

    private ExpressionList<FieldExpression> projection = new ExpressionList();

    private ExpressionList<ExpressionItem> clauses = new ExpressionList();

    public LoadFolderCommand(ParseContext context) {
        super(context);
    }

    /**
     * Each nextRecord call consumes a token. The first token is skipped, and the next is consumed
     * whether or not it is INTO, so the table and name are set only when that token matches.
     */
    public LoadFolderCommand(ResultCursor3 tokens, ParseContext context) throws Exception {
        super(context);
        tokens.nextRecord();

        if(tokens.nextRecord().matches("INTO")) {
            this.table = IdentifierParser.parseTable(tokens, context);
            this.name = this.table.getName();
        }

        if(tokens.nextRecord().matches("WITH")) {
            tokens.nextRecord();
            this.parseOptions(this.options, tokens);
        }

    }

    /**
     * Loops over comma-separated key = expression pairs until the next token is not a comma,
     * peeking first and consuming the comma only to continue. OnModified must evaluate to APPEND
     * or UPSERT, and the four OnSuccess and OnError options are rejected with an error.
     */
    private void parseOptions(ExpressionList<Option> options, ResultCursor3 tokens) throws Exception {
        while(true) {
            SoqlToken key = tokens.nextRecord();
            tokens.expect("=");
            AbstractElement value1 = IdentifierParser.parseExpression(tokens, this);
            String s;
            if(key.value.equals("OnModified")) {
                s = (String)value1.getNode().getValue();
                if(!s.equals("APPEND") && !s.equals("UPSERT")) {
                    throw tokens.validationError("Wrong value for OnModified: \'" + s + "\'. Allowed values are " + "UPSERT" + " and " + "APPEND");
                }
            }

            options.add(new Option(key.value, value1));
            if(key.value.equals("Projection")) {
                s = (String)value1.getNode().getValue();
                // Example: Projection = 'Name AS N, Id AS I' gives two FieldExpression2 entries,
                // and the raw option is replaced by one rebuilt from them.
                ExpressionList fields = this.parseProjection(s);
                this.setProjection(fields);
            }

            if(key.value.equals("OnSuccess") || key.value.equals("OnError") || key.value.equals("OnSuccessFolder") || key.value.equals("OnErrorFolder")) {
                throw MessageFormatter.error("Option " + key.value + " not supported yet.", "");
            }

            if(!tokens.peekRecord().matches(",")) {
                break;
            }

            tokens.nextRecord();
        }

    }

    /**
     * Removes only the first option named Projection, compared case-insensitively, then appends a
     * new string option written by SqlWriter if the list is non-empty; a null or empty projection
     * just clears the option.
     */
    public void setProjection(ExpressionList<FieldExpression> projection) throws Exception {
        this.projection = projection;

        int index;
        for(index = 0; index < this.options.size(); ++index) {
            Option field = (Option)this.options.get(index);
            if(Strings.equalsIgnoreCase(field.getName(), "Projection")) {
                this.options.remove(field);
                break;
            }
        }

        if(projection != null && projection.size() > 0) {
            FilterCriteria value1 = new FilterCriteria(ValueType.STRING, SqlWriter.getInstance().write(projection));
            Option option = new Option("Projection", value1);
            this.options.add(option);
        }
    }

    // Reads "field AS alias" pairs separated by commas.
    private ExpressionList<FieldExpression> parseProjection(String projectionString) throws Exception {
        ResultCursor3 resultCursor = new ResultCursor3(projectionString);
        ExpressionList list = new ExpressionList();

        while(true) {
            SoqlToken field = resultCursor.nextRecord();
            // Skips the AS keyword without checking it.
            resultCursor.nextRecord();
            SoqlToken as = resultCursor.nextRecord();
            FieldExpression fe = new FieldExpression2(field.value, as.value);
            list.add(fe);
            if(!resultCursor.peekRecord().matches(",")) {
                return list;
            }

            resultCursor.nextRecord();
        }
    }

    public ExpressionList<Option> getOptions() {
        return this.options;
    }

    public String getCommandName() {
        return "LOADFOLDER";
    }

    @Override
    public void execute(Visitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        // The new instance is built without a parse context and then filled by copyFrom.
        LoadFolderCommand result = new LoadFolderCommand((ParseContext)null);
        result.copyFrom(this);
        return result;
    }

    @Override
    protected void copyFrom(AbstractSourceObject object) {
        super.copyFrom(object);
        LoadFolderCommand other = (LoadFolderCommand)object;
        this.clauses = other.clauses == null?null:(ExpressionList)other.clauses.clone();
        this.projection = other.projection == null?null:(ExpressionList)other.projection.clone();
        this.options = other.options == null?null:(ExpressionList)other.options.clone();
    }
}
