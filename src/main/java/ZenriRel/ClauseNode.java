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

    public ClauseType getType()
    {
        return type;
    }

    public ClauseNode getParent()
    {
        return parent;
    }

    public List<ClauseNode> getChildren()
    {
        return children;
    }

    public void add(ClauseNode child)
    {
        child.parent = this;
        children.add(child);
    }

    public List<ClauseCondition> getConditions()
    {
        return conditions;
    }

    public void addCondition(ClauseCondition condition)
    {
        conditions.add(condition);
    }

    public boolean matchesClause(List<?> types)
    {
        return types != null && type != null && types.contains(type);
    }
}
