package ZenriRel;

import java.util.ArrayList;
import java.util.List;

public class ClauseNode
{
    private final ClauseType type;
    private ClauseNode parent;
    private final List<ClauseNode> children = new ArrayList<ClauseNode>();
    private final List<ClauseCondition> conditions = new ArrayList<ClauseCondition>();

    public ClauseNode(ClauseType type)
    {
        this.type = type;
    }

    public ClauseNode getParent()
    {
        return parent;
    }

    public List<ClauseNode> getChildren()
    {
        return children;
    }

    public List<ClauseCondition> getConditions()
    {
        return conditions;
    }

    public boolean matchesClause(List<?> types)
    {
        return types != null && type != null && types.contains(type);
    }
}
