package ZenriRel;

public class SelectNode extends ClauseNode
{
    public SelectNode()
    {
        super(ClauseType.SelectListItem);
    }
}
