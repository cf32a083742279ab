package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class OperatorMetaTest
{
    @Test
    void aggregatesHaveFixedTypesOrTheTypeOfTheirArgument() throws Exception
    {
        OperatorMeta meta = new OperatorMeta(new FunctionCatalog());
        assertEquals(Types.INTEGER, meta.resultTypeOf("count_distinct", Types.VARCHAR, true));
        assertEquals(Types.DOUBLE, meta.resultTypeOf("AVG", Types.INTEGER, true));
        assertEquals(Types.TIMESTAMP, meta.resultTypeOf("MAX", Types.TIMESTAMP, true));
        assertEquals(Types.DATE, meta.resultTypeOf("DAY_ONLY", Types.TIMESTAMP, true));
    }

    @Test
    void registeredFunctionsGiveTheirTypeAndUnknownOnesFailOnlyWhenStrict() throws Exception
    {
        FunctionRegistry.register(new FunctionDefinition("CALENDAR_QUARTER", Types.INTEGER, 1, 1, false));
        OperatorMeta meta = new OperatorMeta(new FunctionCatalog());
        assertEquals(Types.INTEGER, meta.resultTypeOf("calendar_quarter", Types.TIMESTAMP, true));
        assertEquals(Types.VARCHAR, meta.resultTypeOf("NO_SUCH_FUNCTION", Types.VARCHAR, false));
        assertThrows(ApiException3.class, () -> meta.resultTypeOf("NO_SUCH_FUNCTION", Types.VARCHAR, true));
    }
}
