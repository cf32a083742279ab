package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DefaultFunctionProviderTest {
    @Test
    void findsFunctionByNameIgnoringCaseWhenArityFits() {
        assertEquals("UPPER", new DefaultFunctionProvider().findFunction("upper", 1, null).getName());
    }

    @Test
    void rejectsWrongArgumentCount() {
        assertNull(new DefaultFunctionProvider().findFunction("UPPER", 3, null));
    }

    @Test
    void serverSideFunctionIsNotEvaluatedLocally() {
        FunctionDefinition def = new FunctionDefinition("TOLABEL", 12, 1, 1, false);
        assertThrows(ParseException.class, () -> def.evaluate(null, new Object[] { "x" }));
    }
}
