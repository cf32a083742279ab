/*
 * transform hands each expression to rewriteNot, which rebuilds compound nodes after recursing
 * into both sides and replaces a NOT over an expression with negateCondition's result.
 * negateCondition and rewriteNot call each other, so a negation keeps moving down until it reaches
 * comparisons or leaves. Comparisons are turned into their opposite operator, while leaf, node and
 * unflippable conditions keep a NotCriterion wrapper. Expressions of other kinds pass through
 * rewriteNot unchanged.
 */
package ZenriRel;

/**
 * Negation Normalizer
 * 
 * Pushes NotCriterion nodes down to element expressions, using De
 * Morgan's laws.
 * 
 */
public class NegationNormalizer extends AbstractRewriter
{

    @Override
    protected Expression transform(Expression exp) throws Exception
    {
        return rewriteNot(exp);
    }

    /**
     * Returns a new tree for compound nodes and for a NOT over an expression; everything else is
     * returned as given.
     */
    private static Expression rewriteNot(Expression exp) throws Exception
    {
        Expression result = exp;

        if (exp instanceof CompoundCriterion)
        {

            // compound expression
            CompoundCriterion comp = (CompoundCriterion) exp;
            AbstractElement l = comp.getLeft();
            AbstractElement r = comp.getRight();

            // Operands that are not expressions are kept as they are.
            if (l instanceof Expression)
            {
                l = (AbstractElement) rewriteNot((Expression) l);
            }

            if (r instanceof Expression)
            {
                r = (AbstractElement) rewriteNot((Expression) r);
            }

            // A fresh node is built, so the input compound node itself is not modified.
            result = new CompoundCriterion(l, comp.getOperator(), r);

        }
        else if (exp instanceof NotCriterion)
        {

            // negated expression
            AbstractElement negated = ((NotCriterion) exp).getOperand();

            // A NOT whose operand is not an expression is left in place.
            if (negated instanceof Expression)
            {

                result = negateCondition((Expression) negated);

            }

        }

        return result;
    }

    /**
     * Returns an expression meaning NOT exp, recursing through rewriteNot for nested structure.
     */
    private static Expression negateCondition(Expression exp) throws Exception
    {

        Expression result = exp;

        // Criteria nodes and leaf criteria cannot be rewritten further, so the negation stays as a
        // NotCriterion around them.
        if (exp instanceof CriteriaNode)
        {

            result = new NotCriterion(exp);

        }
        else if (exp instanceof LeafCriterion)
        {
            result = new NotCriterion(exp);
        }
        else if (exp instanceof CompoundCriterion)
        {

            // compound expression (apply De Morgan's laws)
            CompoundCriterion comp = (CompoundCriterion) exp;
            AbstractElement l = comp.getLeft();
            AbstractElement r = comp.getRight();
            // And becomes Or, and any other operator becomes And.
            LogicalOp op = comp.getOperator() == LogicalOp.And ? LogicalOp.Or : LogicalOp.And;

            // For example NOT(a AND b) becomes (NOT a) OR (NOT b), and rewriteNot then pushes each
            // new NOT into a and b.
            result = rewriteNot(new CompoundCriterion(new NotCriterion(l), op, new NotCriterion(r)));

        }
        else if (exp instanceof NotCriterion)
        {
            // double negative
            result = rewriteNot((Expression) ((NotCriterion) exp).getOperand());
        }
        else if (exp instanceof EqualityCondition)
        {
            // negate element expression
            EqualityCondition elemExp = (EqualityCondition) exp;
            // Each comparison is replaced by its complement, e.g. NOT(x >= 5) becomes x < 5; EQUAL
            // and NOT_EQUAL, IS and IS_NOT, IN and NOT_IN, DISTINCT_FROM and NOT_DISTINCT_FROM
            // swap with each other.
            switch (elemExp.getOperator())
            {
                case EQUAL:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.NOT_EQUAL,
                                elemExp.getRight());
                        break;
                    }

                case BIGGER_EQUAL:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.SMALLER,
                                elemExp.getRight());
                        break;
                    }

                // Greater-than becomes smaller-or-equal, so NOT(x > 5) becomes x <= 5.
                case BIGGER:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.SMALLER_EQUAL,
                                elemExp.getRight());
                        break;
                    }

                case SMALLER_EQUAL:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.BIGGER,
                                elemExp.getRight());
                        break;
                    }

                case SMALLER:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.BIGGER_EQUAL,
                                elemExp.getRight());
                        break;
                    }

                case NOT_EQUAL:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.EQUAL,
                                elemExp.getRight());
                        break;
                    }

                case IS_NOT:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.IS,
                                elemExp.getRight());
                        break;
                    }

                case NOT_IN:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.IN,
                                elemExp.getRight());
                        break;
                    }

                case IN:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.NOT_IN,
                                elemExp.getRight());
                        break;
                    }

                case IS:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.IS_NOT,
                                elemExp.getRight());
                        break;
                    }

                case DISTINCT_FROM:
                    {
                        result = new EqualityCondition(elemExp.getLeft(),
                                FilterOperator.NOT_DISTINCT_FROM, elemExp.getRight());
                        break;
                    }

                case NOT_DISTINCT_FROM:
                    {
                        result = new EqualityCondition(elemExp.getLeft(), FilterOperator.DISTINCT_FROM,
                                elemExp.getRight());
                        break;
                    }

                // FALSE, LIKE, CUSTOM and any operator not listed have no complement here, so they
                // stay wrapped in a NotCriterion.
                case FALSE:
                    {
                        result = new NotCriterion(elemExp);
                        break;
                    }

                case LIKE:
                    {
                        result = new NotCriterion(elemExp);
                        break;
                    }

                case CUSTOM:
                    {
                        result = new NotCriterion(elemExp);
                        break;
                    }

                default:
                    result = new NotCriterion(elemExp);
            }

        }

        return result;

    }

}
