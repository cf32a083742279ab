package ZenriRel;

public class EqualityCondition extends AbstractElement implements EqualityMarker
{
    public static final EqualityCondition TRUE = new EqualityCondition(null, FilterOperator.TRUE, null);

    private AbstractElement left;
    private FilterOperator operator;
    private String customOperator;
    private AbstractElement right;

    public EqualityCondition(Expression left, FilterOperator operator, Expression right)
    {
        this(left, operator, null, right);
    }

    public EqualityCondition(Expression left, String customOperator, Expression right)
    {
        this(left, FilterOperator.CUSTOM, customOperator, right);
    }

    public EqualityCondition(Expression left, FilterOperator operator, String customOperator, Expression right)
    {
        this.left = (AbstractElement) left;
        this.operator = operator;
        this.customOperator = customOperator;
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

    public AbstractElement getLeftOperand()
    {
        return left;
    }

    public AbstractElement getOperand()
    {
        return left;
    }

    public AbstractElement getRightOperand()
    {
        return right;
    }

    public AbstractElement getValue()
    {
        return right;
    }

    public FilterOperator getOperator()
    {
        return operator;
    }

    public String getCustomOperator()
    {
        return customOperator;
    }

    public String getSymbol()
    {
        return customOperator != null ? customOperator : operatorToString(operator);
    }

    public String getColumnName()
    {
        return left instanceof FieldExpression ? ((FieldExpression) left).getName() : null;
    }

    public String getRightName()
    {
        return right instanceof FieldExpression ? ((FieldExpression) right).getName() : null;
    }

    public static String operatorToString(FilterOperator operator)
    {
        if (operator == null)
            return null;
        switch (operator)
        {
            case EQUAL: return "=";
            case BIGGER_EQUAL: return ">=";
            case BIGGER: return ">";
            case SMALLER_EQUAL: return "<=";
            case SMALLER: return "<";
            case NOT_EQUAL: return "!=";
            case IS_NOT: return "IS NOT";
            case IS: return "IS";
            case FALSE: return "FALSE";
            case TRUE: return "TRUE";
            case LIKE: return "LIKE";
            case IN: return "IN";
            case NOT_IN: return "NOT IN";
            case CONTAINS: return "CONTAINS";
            case DISTINCT_FROM: return "IS DISTINCT FROM";
            case NOT_DISTINCT_FROM: return "IS NOT DISTINCT FROM";
            default: return null;
        }
    }

    @Override
    public boolean isEmpty()
    {
        if (operator == FilterOperator.TRUE || operator == FilterOperator.FALSE)
            return true;
        return customOperator == null && left != null && right != null && left.isEmpty() && right.isEmpty();
    }

    @Override
    public Value getNode()
    {
        if (operator == FilterOperator.TRUE || operator == FilterOperator.FALSE)
            return new Value(ValueType.BOOLEAN, Boolean.valueOf(operator == FilterOperator.TRUE));
        if (!isEmpty())
            return Value.nullValue();
        Value l = left.getNode();
        Value r = right.getNode();
        if (operator == FilterOperator.IS || operator == FilterOperator.IS_NOT)
            return new Value(ValueType.BOOLEAN, Boolean.valueOf((l.isNull() == r.isNull()) == (operator == FilterOperator.IS)));
        if (l.isNull() || r.isNull())
            return Value.nullValue();
        int c = compare(l, r);
        boolean result;
        switch (operator)
        {
            case EQUAL: result = c == 0; break;
            case NOT_EQUAL: result = c != 0; break;
            case BIGGER: result = c > 0; break;
            case BIGGER_EQUAL: result = c >= 0; break;
            case SMALLER: result = c < 0; break;
            case SMALLER_EQUAL: result = c <= 0; break;
            case CONTAINS: result = l.asString("").contains(r.asString("")); break;
            default: return Value.nullValue();
        }
        return new Value(ValueType.BOOLEAN, Boolean.valueOf(result));
    }

    private static int compare(Value l, Value r)
    {
        if (l.getType() != ValueType.STRING && r.getType() != ValueType.STRING)
        {
            try
            {
                return Double.compare(Double.parseDouble(l.asString("")), Double.parseDouble(r.asString("")));
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        return l.asString("").compareTo(r.asString(""));
    }

    @Override
    public Object clone()
    {
        if (this == TRUE)
            return this;
        EqualityCondition copy = new EqualityCondition(null, operator, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        EqualityCondition other = (EqualityCondition) source;
        this.left = other.left == null ? null : (AbstractElement) other.left.clone();
        this.operator = other.operator;
        this.customOperator = other.customOperator;
        this.right = other.right == null ? null : (AbstractElement) other.right.clone();
    }

    @Override
    public String toString()
    {
        if (left == null && right == null)
            return getSymbol();
        return ExpressionUtils.toSql(left) + " " + getSymbol() + " " + ExpressionUtils.toSql(right);
    }
}
