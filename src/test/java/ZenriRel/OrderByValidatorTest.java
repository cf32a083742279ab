package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class OrderByValidatorTest {

    private static SelectQuery select(Junction... order) {
        CloneableList<Junction> orderBy = new CloneableList<>();
        for (Junction j : order) {
            orderBy.add(j);
        }
        return new SelectQuery(new SelectStatement(new CloneableList<>(), null, null, orderBy, null, false, null, null, false, null, null, false, null));
    }

    @Test
    void orderByAcceptsColumnsAndPositionsButNotStrings() {
        OrderByValidator validator = new OrderByValidator();
        assertDoesNotThrow(() -> validator.validate(select(
            new Junction(new FieldExpression2("Name"), null),
            new Junction(new LiteralExpression(new Value(ValueType.NUMBER, 2)), null))));
        assertThrows(ParseException.class, () -> validator.validate(select(
            new Junction(new LiteralExpression(new Value(ValueType.STRING, "Name")), null))));
    }
}
