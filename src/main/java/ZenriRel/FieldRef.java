package ZenriRel;

public class FieldRef extends FieldExpression2 implements ValueType
{
    public FieldRef(String name)
    {
        super(name);
    }

    public FieldRef(String name, AbstractElement value)
    {
        super(name, value);
    }

    public FieldRef(SqlIdentifier target, String name)
    {
        super(target, name);
    }

    public FieldRef(SqlIdentifier target, String name, AbstractElement value)
    {
        super(target, name, value);
    }

    public SqlIdentifier getTarget()
    {
        return getQualifier();
    }

    @Override
    public Object clone()
    {
        FieldRef copy = new FieldRef(name);
        copy.copyFrom(this);
        return copy;
    }
}
