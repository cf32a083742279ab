package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigParserFilterTest {
    private static EqualityCondition where(String sql) throws Exception {
        return (EqualityCondition) SelectQuery.parse(sql).getWhereClause();
    }

    @Test
    void inListGivesEveryValue() throws Exception {
        EqualityCondition condition = where("SELECT Name FROM Account WHERE Id IN ('001A', '001B')");
        FilterValue column = new FilterValue();
        FilterValue values = new FilterValue();
        assertTrue(ConfigParser.extractFilterValues(condition, column, values, null, FilterOperator.IN, ""));
        assertEquals("Id", column.columnName);
        assertEquals(List.of("001A", "001B"), values.getValues());
        assertEquals("001A,001B", values.getValue());
    }

    @Test
    void equalityGivesOneValue() throws Exception {
        EqualityCondition condition = where("SELECT Name FROM Account WHERE Id = '001A'");
        FilterValue values = new FilterValue();
        assertTrue(ConfigParser.extractFilterValues(condition, new FilterValue(), values, null, FilterOperator.EQUAL, ""));
        assertEquals("001A", values.getValue());
    }

    @Test
    void columnOnTheRightOrOtherOperatorIsRefused() throws Exception {
        assertFalse(ConfigParser.extractFilterValues(where("SELECT Name FROM Account WHERE Id = ParentId"),
                new FilterValue(), new FilterValue(), null, FilterOperator.EQUAL, ""));
        assertFalse(ConfigParser.extractFilterValues(where("SELECT Name FROM Account WHERE Id = '001A'"),
                new FilterValue(), new FilterValue(), null, FilterOperator.IN, ""));
    }

    @Test
    void sourceExpressionsFollowJoins() throws Exception {
        SelectQuery query = SelectQuery.parse("SELECT Name FROM Account a JOIN Contact c ON a.Id = c.AccountId");
        List<String> names = new ArrayList<>();
        for (ExpressionBuilder table : SourceExpressions.collect(query.getSource())) {
            names.add(table.getValue());
        }
        assertEquals(List.of("Account", "Contact"), names);
    }
}
