package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The tables a statement reads from: its FROM tables, the tables joined to them and those of nested queries.
public final class SourceExpressions {
    private SourceExpressions() {
    }

    public static List<ExpressionBuilder> collect(AbstractSourceObject source) {
        List<ExpressionBuilder> result = new ArrayList<>();
        addSource(result, source);
        return result;
    }

    private static void addSource(List<ExpressionBuilder> result, AbstractSourceObject source) {
        if (source == null) {
            return;
        }
        if (source instanceof SelectStatement && !((SelectStatement) source).getTables().isEmpty()) {
            for (SqlIdentifier table : ((SelectStatement) source).getTables()) {
                addTable(result, table);
            }
        } else {
            addTable(result, source.getTable());
        }
    }

    private static void addTable(List<ExpressionBuilder> result, SqlIdentifier table) {
        while (table != null && !result.contains(table)) {
            if (table.hasNested()) {
                addSource(result, table.getNestedQuery());
            } else {
                result.add(table);
            }
            table = table.getSubQuery() == null ? null : table.getSubQuery().getSource();
        }
    }
}
