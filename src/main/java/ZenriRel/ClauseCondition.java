package ZenriRel;

import java.util.List;

public class ClauseCondition
{
    private final ClauseType type;

    public ClauseCondition(ClauseType type)
    {
        this.type = type;
    }

    public boolean matches(List<?> types)
    {
        return types != null && type != null && types.contains(type);
    }
}
