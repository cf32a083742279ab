package ZenriRel;

import java.util.List;

/**
 * Handler for comparison quantifiers.
 */
final class ComparisonQuantifierHandler extends QueryNodeHandler{
    
    /**
     * Creates a new <code>ComparisonQuantifierHandler</code> instance.
     * 
     * @param metadataProvider A <code>MetadataProvider</code> instance used for retrieving metadata.
     * @param errors A <code>List</code> for populating any errors or warnings.
     */
    public ComparisonQuantifierHandler(final SalesforceMetadataProvider metadataProvider, final List<Exception> errors){
        // The handler is bound to one expression type. The error list is shared with the caller,
        // which reads what this handler adds.
        super(ExpressionType.ComparisonQuantifier, metadataProvider, errors);
    }

    /**
     * Processes a Comparison quantifier
     * 
     * @param queryNode A <code>QueryNode</code>.
     * @param context A <code>ProcessContext</code> used during the parsing stages.
     */
    @Override
    public void process(final AbstractSourceObject queryNode, final NodeExpression context){
        try{
            // A new validator and query wrapper are made for each node, so no state carries over
            // between nodes.
            new ComparisonQuantifierValidator().validate(new SelectQuery(queryNode));
        }
        catch(Exception e){
            // Validation failures are collected instead of thrown, so one bad node does not stop
            // the handling of the others.
            errors.add(e);
        }
    }
    
    /**
     * Determines whether this <code>ComparisonQuantifierHandler</code> can process the specified <code>Statement2</code>.
     * 
     * @param sel A <code>Statement2</code> to be evaluated.
     * @return A <code>boolean</code> <code>true</code> if this <code>ComparisonQuantifierHandler</code> can process
     *          the specified <code>Statement2</code>, <code>false</code> otherwise.
     */
    @Override
    protected boolean accepts(final AbstractSourceObject sel){
        // Only nodes that isPopulatedSimple accepts reach process.
        return isPopulatedSimple(sel);
    }

}
