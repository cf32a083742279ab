package ZenriRel;

import java.util.HashMap;
import java.util.Vector;

// A row of a system table as a vector item: the column index maps each column name to its position in the row values.
public class RowData extends VectorItem
{
    public RowData(boolean mode, HashMap columnIndex, Vector values, Vector filter)
    {
        super(mode);
        setKeyIndex(columnIndex);
        setValueList(values);
        setFilter(filter);
    }
}
