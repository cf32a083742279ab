package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ColumnAliasVisitorTest {

    @Test
    void unnamedFunctionColumnsGetNumberedAliasesAndColumnsKeepTheirNames() throws Exception {
        SelectStatement select = (SelectStatement) ParsedStatement.parse("SELECT COUNT(Id), Name, MAX(Amount) AS top FROM Opportunity").getStatement();
        new ColumnAliasVisitor(null, new ArrayList<Exception>()).handle(select, null, null);
        CloneableList<FieldExpression> columns = select.getSelectedColumns();
        assertEquals("Column0", columns.get(0).getAlias());
        assertEquals("COUNT", columns.get(0).getName());
        assertNull(columns.get(1).getAlias());
        assertEquals("top", columns.get(2).getAlias());
    }
}
