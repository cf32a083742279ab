package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormulaParserTest {

    private static String eval(String formula, int type, String... params) {
        return FormulaParser.parse(formula, type).evaluate(params);
    }

    @Test
    void multiplicationBindsTighterThanAdditionAndParametersAreNumbered() {
        assertEquals("10", eval("{0} + 2 * 3", FormulaParser.TEXT, "4"));
        assertEquals("0.5", eval("{1} / {0}", FormulaParser.TEXT, "4", "2"));
    }

    @Test
    void unaryOperatorsNegateAndNegateTruthText() {
        assertEquals("-3x", eval("-(1 + 2) & 'x'", FormulaParser.TEXT));
        assertEquals("false", eval("NOT {0}", FormulaParser.BOOLEAN, "true"));
    }

    @Test
    void comparisonsOfTextIgnoreCase() {
        assertEquals("true", eval("{0} > 2 AND {1} = 'abc'", FormulaParser.BOOLEAN, "5", "ABC"));
    }

    @Test
    void arithmeticOnTextIsAnErrorValue() {
        assertEquals("#Error!", eval("'a' * 2", FormulaParser.TEXT));
        assertEquals("#Error!", eval("1 / 0", FormulaParser.TEXT));
    }

    @Test
    void syntaxErrorCarriesItsPosition() {
        ParseException e = assertThrows(ParseException.class, () -> FormulaParser.parse("1 + * 2", FormulaParser.TEXT));
        assertEquals(5, e.getPosition());
    }

    @Test
    void tooFewParametersAreRejected() {
        assertThrows(QueryException.class, () -> eval("{0} + {1}", FormulaParser.TEXT, "1"));
    }

    @Test
    void formulaFunctionPointsAtTheSyntaxError() {
        QueryException e = assertThrows(QueryException.class, () -> new FormulaFunction().resolve(null, new String[] { "(1 + 2" }));
        assertTrue(e.getMessage().endsWith("(1 + 2" + StringUtils.LINE_SEPARATOR + "      ^"));
    }
}
