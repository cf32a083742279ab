package ZenriRel;

public class CompoundCriterion extends AbstractElement implements CompoundCriterionMarker
{
    private AbstractElement left;
    private LogicalOp operator;
    private AbstractElement right;

    public CompoundCriterion(Expression left, LogicalOp operator, Expression right)
    {
        this.left = (AbstractElement) left;
        this.operator = operator;
        this.right = (AbstractElement) right;
    }

    public AbstractElement getLeft()
    {
        return left;
    }

    public AbstractElement getRight()
    {
        return right;
    }

    public AbstractElement getLeftCriterion()
    {
        return left;
    }

    public AbstractElement getRightCriterion()
    {
        return right;
    }

    public LogicalOp getConnector()
    {
        return operator;
    }

    public LogicalOp getLogicalOperator()
    {
        return operator;
    }

    public LogicalOp getOperator()
    {
        return operator;
    }

    @Override
    public boolean isEmpty()
    {
        return left != null && right != null && left.isEmpty() && right.isEmpty();
    }

    @Override
    public Value getNode()
    {
        if (!isEmpty())
            return Value.nullValue();
        Value l = left.getNode();
        Value r = right.getNode();
        boolean and = operator == LogicalOp.And;
        if (!l.isNull() && l.asBoolean(false) != and)
            return new Value(ValueType.BOOLEAN, Boolean.valueOf(!and));
        if (!r.isNull() && r.asBoolean(false) != and)
            return new Value(ValueType.BOOLEAN, Boolean.valueOf(!and));
        if (l.isNull() || r.isNull())
            return Value.nullValue();
        return new Value(ValueType.BOOLEAN, Boolean.valueOf(and));
    }

    @Override
    public Object clone()
    {
        CompoundCriterion copy = new CompoundCriterion(null, operator, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        CompoundCriterion other = (CompoundCriterion) source;
        this.left = other.left == null ? null : (AbstractElement) other.left.clone();
        this.operator = other.operator;
        this.right = other.right == null ? null : (AbstractElement) other.right.clone();
    }

    @Override
    public String toString()
    {
        return "(" + ExpressionUtils.toSql(left) + (operator == LogicalOp.Or ? " OR " : " AND ") + ExpressionUtils.toSql(right) + ")";
    }
}
