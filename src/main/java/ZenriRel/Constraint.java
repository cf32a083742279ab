package ZenriRel;

public abstract class Constraint
{
    protected Constraint(ConstraintType type, String name)
    {
    }
}
