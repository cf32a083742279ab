package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FunctionBaseTest {

    @Test
    void inputComesFromTheParametersNotTheValues() {
        assertEquals("2.5", new AbsFunction().resolve(new String[] { "-9" }, new String[] { "-2.5" }));
    }

    @Test
    void invalidNumberIsReportedUnderTheFunctionName() {
        ApiException3 e = assertThrows(ApiException3.class, () -> new AbsFunction().resolve(new String[0], new String[] { "x" }));
        assertEquals("ABS", e.getCode());
    }

    @Test
    void pairFindsTheFirstArgumentInTheSecondFromAnOptionalStart() {
        assertEquals("4", new PairFunction().resolve(null, new String[] { "LO", "Hello World" }));
        assertEquals("8", new PairFunction().resolve(null, new String[] { "o", "Hello World", "6" }));
        assertEquals("0", new PairFunction().resolve(null, new String[] { "z", "Hello World" }));
    }

    @Test
    void spanStyleEncodesTheValueAndQuotesTheStyle() {
        assertEquals("<span style=\"color:red\">a &lt;b&gt; &amp; c</span>", new SpanStyleFunction().resolve(new String[] { "a <b> & c" }, new String[] { "color:red" }));
    }
}
