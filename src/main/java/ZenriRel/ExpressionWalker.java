package ZenriRel;

import java.util.ArrayList;
import java.util.List;

public final class ExpressionWalker
{
    private ExpressionWalker()
    {
    }

    public static List<ExpressionItem> expressionsOf(ClauseNode clause)
    {
        List<ExpressionItem> items = new ArrayList<ExpressionItem>();
        collect(clause, items);
        return items;
    }

    private static void collect(ClauseNode node, List<ExpressionItem> items)
    {
        if (node instanceof ExpressionItem)
            items.add((ExpressionItem) node);
        for (ClauseNode child : node.getChildren())
            collect(child, items);
    }
}
