package ZenriRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The tables a metadata listing returned.
public class TableList {
    private final List<TableInfo> tables;

    public TableList(TableInfo[] tables) {
        this.tables = tables == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(tables));
    }

    public int size() {
        return tables.size();
    }

    public List<TableInfo> getTables() {
        return tables;
    }
}
