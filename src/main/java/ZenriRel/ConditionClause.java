package ZenriRel;

public class ConditionClause implements DeepCloneable
{
    private final AbstractElement condition;

    public ConditionClause(AbstractElement condition)
    {
        this.condition = condition;
    }

    @Override
    public Object clone()
    {
        return new ConditionClause(condition == null ? null : (AbstractElement) condition.clone());
    }
}
