package ZenriRel;

public abstract class Constraint
{
    private final ConstraintType type;
    private final String name;

    protected Constraint(ConstraintType type, String name)
    {
        this.type = type;
        this.name = name;
    }

    public ConstraintType getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }
}
