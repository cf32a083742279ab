package ZenriRel;

public class VariableReference extends FieldExpression
{
    private AbstractElement expression;

    public VariableReference(AbstractElement expression, String alias)
    {
        super(expression == null ? null : expression.toString(), alias, alias != null);
        this.expression = expression;
    }

    @Override
    public AbstractElement getElement()
    {
        return expression;
    }

    @Override
    public Value getValue()
    {
        return expression != null && expression.isEmpty() ? expression.getNode() : Value.nullValue();
    }

    @Override
    public boolean isEmpty()
    {
        return expression != null && expression.isEmpty();
    }

    @Override
    public Object clone()
    {
        VariableReference copy = new VariableReference(null, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        super.copyFrom(source);
        AbstractElement other = ((VariableReference) source).expression;
        this.expression = other == null ? null : (AbstractElement) other.clone();
    }
}
