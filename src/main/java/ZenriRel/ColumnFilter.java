/*
 * Removes conditions on excluded column names from WHERE clauses during query rewriting.
 * filterNode drops any plain column reference met in WHERE mode whose name matches an excluded
 * entry. filterGroup rebuilds compound criteria and comparisons around what survives: a compound
 * keeps whichever side remains, while a comparison that loses either side disappears. Nodes whose
 * children did not change are returned as the same instance.
 */
package ZenriRel;

public class ColumnFilter extends AbstractRewriter
{
    private String[] excluded;
    
    public ColumnFilter(String[] excluded)
    {
        this.excluded = excluded;
    }

    @Override
    protected AbstractElement filterNode(AbstractElement node) throws Exception
    {
        // Only WHERE mode is filtered, and columns in every other clause pass on to the base
        // rewriter.
        if(ClauseType.Where == mode && node instanceof FieldExpression2)
        {
            String alias = ((FieldExpression2)node).getColumnName();
            
            for(String excludedName : excluded)
            {
                // Names are compared with Strings.isEqual, and a null return tells the calling
                // group filter to drop this operand.
                if(Strings.isEqual(excludedName, alias))
                {
                    return null;
                }
            }
        }
        
        return super.filterNode(node);
    }

    @Override
    protected Expression filterGroup(Expression expression) throws Exception
    {
        if(expression instanceof CompoundCriterion)
        {
            CompoundCriterion revised = (CompoundCriterion)expression;
            
            AbstractElement left = filterNode(revised.getLeft());
            AbstractElement right = filterNode(revised.getRight());
            
            // This is an identity check: if neither side changed, the original node is kept
            // instead of being copied.
            if(left == revised.getLeft() && right == revised.getRight())
            {
                return revised;
            }
        
            if(left != null && right != null)
            {
                return new CompoundCriterion(left, revised.getOperator(), right);
            }
            else if(left != null)
            {
                // With only one side left, that side stands in for the whole compound and is cast
                // back to Expression; with neither left, null removes the compound too.
                return (Expression)left;
            }
            else if(right != null)
            {
                return (Expression)right;
            }
            else
            {
                return null;
            }
        }
        else if(expression instanceof EqualityCondition)
        {
            EqualityCondition revised = (EqualityCondition)expression;
            
            AbstractElement left = filterNode(revised.getLeft());
            AbstractElement right = filterNode(revised.getRight());
            
            if(left == revised.getLeft() && right == revised.getRight())
            {
                return revised;
            }
        
            if(left != null && right != null)
            {
                return new EqualityCondition(left, revised.getOperator(), right);
            }
            else
            {
                // A comparison needs both operands, so losing either one removes the whole
                // condition.
                return null;
            }
        }
        
        return super.filterGroup(expression);
    }
}
