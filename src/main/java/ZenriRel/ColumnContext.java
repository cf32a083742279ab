package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The OVER (PARTITION BY ... ORDER BY ...) specification of a window function.
public class ColumnContext {
    private final List<AbstractElement> partitionBys;
    private final List<Junction> orderBys;

    public ColumnContext(List<AbstractElement> partitionBys, List<Junction> orderBys) {
        this.partitionBys = partitionBys == null ? new ArrayList<AbstractElement>() : partitionBys;
        this.orderBys = orderBys == null ? new ArrayList<Junction>() : orderBys;
    }

    public List<AbstractElement> getPartitionBys() {
        return partitionBys;
    }

    public List<Junction> getOrderBys() {
        return orderBys;
    }
}
