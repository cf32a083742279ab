package ZenriRel;

public class AggregateExpression extends Expression2
{
    private CloneableList<AbstractElement> arguments;
    private boolean distinct;
    private ColumnContext columnContext;

    public AggregateExpression(String name, CloneableList<? extends AbstractElement> arguments)
    {
        this(name, null, arguments);
    }

    public AggregateExpression(String name, String alias, CloneableList<? extends AbstractElement> arguments)
    {
        super(name, alias, alias != null);
        this.arguments = new CloneableList<AbstractElement>();
        if (arguments != null)
            this.arguments.addAll(arguments);
    }

    public AggregateExpression(String name, CloneableList<? extends AbstractElement> arguments, ColumnContext columnContext)
    {
        this(name, null, arguments, false, columnContext);
    }

    public AggregateExpression(String name, String alias, CloneableList<? extends AbstractElement> arguments, ColumnContext columnContext)
    {
        this(name, alias, arguments, false, columnContext);
    }

    public AggregateExpression(String name, String alias, CloneableList<? extends AbstractElement> arguments, boolean distinct, ColumnContext columnContext)
    {
        this(name, alias, arguments);
        this.distinct = distinct;
        this.columnContext = columnContext;
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    public ColumnContext getColumnContext()
    {
        return columnContext;
    }

    public String getFunctionKind()
    {
        if (FunctionRegistry.isSpecialName(name))
            return "UDF";
        return FunctionRegistry.isAggregateName(name) ? "AGGREGATE" : "SCALAR";
    }

    public static boolean isAggregateFunction(String name)
    {
        return name != null && java.util.Set.of("COUNT", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX").contains(name.toUpperCase());
    }

    public CloneableList<AbstractElement> getArguments()
    {
        return arguments;
    }

    public CloneableList<AbstractElement> getParameters()
    {
        return getArguments();
    }

    public CloneableList<AbstractElement> getArgs()
    {
        return arguments;
    }

    @Override
    public AbstractElement getElement()
    {
        return this;
    }

    @Override
    public AbstractElement getInner()
    {
        return arguments.isEmpty() ? null : arguments.get(0);
    }

    @Override
    public Value getValue()
    {
        return Value.nullValue();
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public Object clone()
    {
        AggregateExpression copy = new AggregateExpression(name, alias, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        super.copyFrom(source);
        this.arguments = (CloneableList<AbstractElement>) ((AggregateExpression) source).arguments.clone();
        this.distinct = ((AggregateExpression) source).distinct;
        this.columnContext = ((AggregateExpression) source).columnContext;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(String.valueOf(name)).append('(');
        for (int i = 0; i < arguments.size(); i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(ExpressionUtils.toSql(arguments.get(i)));
        }
        sb.append(')');
        return hasAlias() ? sb + " AS " + alias : sb.toString();
    }
}
