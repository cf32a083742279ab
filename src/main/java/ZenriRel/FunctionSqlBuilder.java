/*
 * Validates aggregate function calls from a parsed query and renders them as SOQL text, recording
 * each validation failure as a partial error on the QueryContext's options. appendAggregate
 * validates first, then writes comma-separated calls each followed by a generated alias. toSoql
 * checks support and returns a single call as a string with no alias. Column arguments in both are
 * translated through the ProjectionBuilder2.
 */
package ZenriRel;

import java.util.HashSet;

public class FunctionSqlBuilder
{

    public void appendAggregate(SelectStatement statement, AggregateExpression func, StringBuffer s, ClauseType region)
        throws ParseException
    {
        // An invalid call is left out of the buffer entirely, since validation has already
        // recorded why.
        if (!validateFunction(statement, func, region))
            return;

        appendFunctionSql(statement, func, s, region, false);        
    }

    private void appendFunctionSql(SelectStatement statement, AggregateExpression func, StringBuffer s, ClauseType region, boolean isSub) throws ParseException
    {
        String fcnName = func.getName();
        if (Strings.isBlank(fcnName))
            return;

        // Any text already in the buffer gets a separating comma, which is why nested calls are
        // written into their own empty buffer.
        if (s.length() > 0)
            s.append(",");

        boolean firstProj = true;
        boolean isCountStar = IdentifierResolver.isCountStar(func);
        // MINDATE is written as MIN; every other name is copied as given.
        if (StringUtils.equalsIgnoreCase(fcnName, "MINDATE"))
            s.append("MIN");
        else
            s.append(fcnName);
        s.append("(");
        
        // For a count-star call nothing goes between the parentheses and no alias follows, so only
        // the name and () are written.
        if (!isCountStar)
        {
            for (Expression projs : func.getArguments())
            {
                Expression2 arg = (Expression2)projs;
                if (arg instanceof AggregateExpression)
                {
                    AggregateExpression f = (AggregateExpression)arg;
                    
                    // Nested function, written with isSub set so it gets no alias.
                    StringBuffer s2 = new StringBuffer();
                    appendFunctionSql(statement, f, s2, region, true);
                    if (!firstProj)
                        s.append(",");
                    else
                        firstProj = false;
                    s.append(s2);
                }
                else
                {
                	if(!firstProj)
                		s.append(",");
                	else 
                		firstProj = false;
                	
                	// The cast to Expression2 has no check here because appendAggregate validates
                	// first, and validation rejects any other argument type.
                	s.append(_formatter.translateColumn(arg, region).getSql());
                }
            }
        }
        
        // Example: with "Id" already in the buffer, MINDATE over CloseDate appends ",MIN(", the
        // translated column and ")". A space and a name from uniqueName follow, built from rsbexpr
        // and _seenFunc, which lives as long as this builder.
        s.append(")");
        
        // No alias for COUNT(*) or nested functions.
        if (!isCountStar && !isSub)
            s.append(" ").append(StringUtils.uniqueName(_seenFunc, "rsbexpr", true));
    }

    /*
     * Wrapper to validate the projection.
     */
    public boolean validateFunction(SelectStatement statement, AggregateExpression functionCall, ClauseType region) throws ParseException
    {
    	return validateProjection(statement, functionCall, functionCall, region);
    }

    /**
     * mainFunctionCall stays the outermost call through the recursion, so every error is recorded
     * against it. Checking stops at the first failure, so at most one error is recorded per call.
     */
    public boolean validateProjection(SelectStatement statement, AggregateExpression functionCall, AggregateExpression mainFunctionCall, ClauseType region) throws ParseException
    {
        String func = functionCall.getName();
        if (Strings.isBlank(func))
            return true;
        
        // Decided by this call's own name; when that name is an aggregate, any column argument
        // from a big-object table fails validation.
        boolean bigObject = AggregateExpression.isAggregateFunction(func);

        for (Expression projs : functionCall.getArguments())
        {
            if (!(projs instanceof Expression2))
            {
                _errors.getOptions().recordPartial(mainFunctionCall, region, StringUtils.format("SOQL function error. {0}.", "Only column names may be specified as inputs for server side formulas."));
                return false;
            }

            Expression2 arg = (Expression2)projs;
            if (!(arg instanceof AggregateExpression) && !(arg instanceof FieldRef))
            {
                _errors.getOptions().recordPartial(mainFunctionCall,region, StringUtils.format("Unsupported projection column for SOQL query. Column: {0}", arg.getName()));
                return false;
            }

            if (arg instanceof AggregateExpression &&
                StringUtils.equalsIgnoreCase(((AggregateExpression)arg).getName(), "DISTINCT"))
            {

                // A nested DISTINCT is allowed only directly inside COUNT or COUNT_DISTINCT,
                // compared without regard to case.
                if (!StringUtils.equalsIgnoreCase(func, "COUNT") && !StringUtils.equalsIgnoreCase(func, "COUNT_DISTINCT"))
                {
                    _errors.getOptions().recordPartial(mainFunctionCall,region, StringUtils.format("SOQL function error. {0}.", func + " cannot be used with DISTINCT."));
                    return false;
                }
            }

            if (arg instanceof AggregateExpression)
            {
                if (!validateProjection(statement, (AggregateExpression)arg, mainFunctionCall, region))
                    return false;
            }
            else
            {
                ExpressionBuilder operand = IdentifierResolver.findTable(arg, statement.getTables());
                if (bigObject && IdentifierResolver.isBigObject(_errors.getContext(), operand.getName(), _errors.isAllowMultiple()))
                {
                    _errors.getOptions().recordPartial(mainFunctionCall, region, "Big objects do not support aggregate functions");
                    return false;
                }
            }
        }

        return true;
    }

    public FunctionSqlBuilder(QueryContext errors, ProjectionBuilder2 formatter)
    {
        _seenFunc = new HashSet<String>();
        _errors = errors;
        _formatter = formatter;
    }
    
    public String toSoql(AggregateExpression fcn, ClauseType region)
        throws ParseException
    {
        // An unsupported function records an error and yields an empty string instead of throwing.
        if (!(IdentifierResolver.isSupportedFunction(fcn)))
        {
            _errors.getOptions().recordPartial(fcn, region, StringUtils.format("SOQL function error. {0}.", "Unsupported function (" + fcn.getName() + ")."));
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(fcn.getName()).append("(");
        // Arguments are joined with ", " rather than the bare comma used by appendFunctionSql.
        for (int i = 0; i < fcn.getArguments().size(); i++)
        {
            if (i > 0)
                sb.append(", ");
            Expression proj = (Expression)fcn.getArguments().get(i);
            appendProjectionItem(proj, sb, region);
        }
        sb.append(")");
        return sb.toString();
    }
    
    private void appendProjectionItem(Expression projs, StringBuilder sb, ClauseType region) throws ParseException
    {
        // Aggregates recurse through toSoql, so nested calls are checked for support too. Columns
        // are translated and literals written as their value string. Any other kind adds no text,
        // though toSoql has still written the separator before it.
        if (projs instanceof AggregateExpression)
            sb.append(toSoql((AggregateExpression)projs, region));
        else if (projs instanceof FieldRef)
            sb.append(_formatter.translateColumn((FieldRef)projs, region).getSql());
        else if(projs instanceof LiteralExpression)
        	sb.append(((LiteralExpression)projs).getValueString());
    }
    
    private final QueryContext _errors;
    private final ProjectionBuilder2 _formatter;
    private final HashSet<String> _seenFunc;
}
