package ZenriRel;

public class WhereNode extends ClauseNode
{
    public WhereNode()
    {
        super(ClauseType.Where);
    }
}
