/*
 * Parses a stored procedure call from a token cursor: one leading token is skipped, a possibly
 * qualified name follows, and an optional parenthesized list of '?' parameters ends it. The name
 * is kept both as text and as an identifier element, and execute hands that element to the
 * visitor.
 */
package ZenriRel;

public class StoredProcedureCall extends AbstractSourceObject
{
    /**
     * Without an opening parenthesis after the name, the call has no parameters and the cursor
     * stays at the token after the name.
     */
    public StoredProcedureCall(final ResultCursor3 resultCursor3, final ParseContext parseContext) throws Exception {
        super(parseContext);
        resultCursor3.nextRecord();
        this.parseProcedureName(resultCursor3);
        if (resultCursor3.peekRecord().matches(SoqlToken.OPEN_PAREN.text)) {
            resultCursor3.nextRecord();
            this.parseParameters(resultCursor3);
        }
    }
    
    /**
     * Used by clone to create an empty call that copyFrom then fills.
     */
    public StoredProcedureCall(final ParseContext parseContext) {
        super(parseContext);
    }
    
    private void parseProcedureName(final ResultCursor3 resultCursor3) throws Exception {
        final SqlIdentifier sqlIdentifier = IdentifierParser.parseIdentifier(resultCursor3, this.connection);
        // An empty identifier value means the tokens ran out where a name was required.
        if (Strings.isNullOrEmpty(sqlIdentifier.getValue())) {
            throw resultCursor3.validationError(MessageFormatter.localize("Expected stored procedure name but statement ended prematurely."));
        }
        this.procedureName = sqlIdentifier.getValue();
        this.procedureBody = SqlIdentifier.builderWithParts(sqlIdentifier.getName(), sqlIdentifier.getAlias(), this.procedureName).build();
    }
    
    // Reads the comma separated '?' parameters up to the closing parenthesis
    private void parseParameters(final ResultCursor3 resultCursor3) throws Exception {
        AbstractElement abstractElement;
        // A null expression ends the list, as in an empty "()"; ignorable elements are skipped
        // without being stored, and the loop continues only while a comma follows.
        while ((abstractElement = IdentifierParser.parseExpression(resultCursor3, this)) != null) {
            if (!IdentifierParser.isIgnorable(abstractElement)) {
                if (!(abstractElement instanceof FilterCriteria)) {
                    throw resultCursor3.validationError(MessageFormatter.format("Expected '?' but found: {0}.", new Object[]{resultCursor3.currentRecord().text}));
                }
                this.parameters.add((FilterCriteria)abstractElement);
            }
            if (!resultCursor3.peekRecord().matches(",")) {
                break;
            }
            resultCursor3.nextRecord();
        }
        // Both ways out of the loop require the closing parenthesis next.
        resultCursor3.expect(SoqlToken.CLOSE_PAREN.text);
    }
    
    @Override
    public void execute(final Visitor visitor) throws Exception {
        this.procedureBody.accept(visitor);
    }
    
    public String getProcedureName() {
        return this.procedureName;
    }
    
    @Override
    public Object clone() {
        final StoredProcedureCall storedProcedureCall = new StoredProcedureCall(null);
        storedProcedureCall.copyFrom(this);
        return storedProcedureCall;
    }
    
    @Override
    protected void copyFrom(final AbstractSourceObject abstractSourceObject) {
        super.copyFrom(abstractSourceObject);
    }
}
