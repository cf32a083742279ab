package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The OVER (PARTITION BY ... ORDER BY ...) specification of a window function.
public class ColumnContext {
    private final List<AbstractElement> partitionBys;
    private final List<OrderBy> orderBys;

    public ColumnContext(List<AbstractElement> partitionBys, List<OrderBy> orderBys) {
        this.partitionBys = partitionBys == null ? new ArrayList<AbstractElement>() : partitionBys;
        this.orderBys = orderBys == null ? new ArrayList<OrderBy>() : orderBys;
    }

    public List<AbstractElement> getPartitionBys() {
        return partitionBys;
    }

    public List<OrderBy> getOrderBys() {
        return orderBys;
    }
}
