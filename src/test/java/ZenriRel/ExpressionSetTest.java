package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExpressionSetTest
{
    private final EvaluationContext context = new DefaultEvaluationContext(null, null, null);

    private Condition term(String field, boolean excluded, String... literals)
    {
        FieldValue value = new FieldValue(field, Arrays.asList(literals), excluded);
        return new Condition(true, value.toSql(), null, false, new ValueSet(field, value, context));
    }

    private ExpressionSet set(Condition... terms)
    {
        return new ExpressionSet(new ArrayList<Condition>(Arrays.asList(terms)), false, context);
    }

    private static List<String> texts(ExpressionSet set)
    {
        List<String> texts = new ArrayList<String>();
        for (Condition term : set.getTerms())
            texts.add(term.getSqlText());
        return texts;
    }

    @Test
    void andOfTwoConstraintsOnOneFieldKeepsTheCommonValues() throws Exception
    {
        ExpressionSet result = set(term("Status", false, "'a'", "'b'")).cross(set(term("Status", false, "'b'")));
        assertEquals(Arrays.asList("(Status = 'b')"), texts(result));
    }

    @Test
    void andOfDisjointValuesIsFalse() throws Exception
    {
        ExpressionSet result = set(term("Status", false, "'a'")).cross(set(term("Status", false, "'b'")));
        result.evaluate();
        assertTrue(result.isAlwaysFalse());
    }

    @Test
    void aContradictionIsReportedToTheConnectionLog() throws Exception
    {
        List<String> lines = new ArrayList<String>();
        ConnectionContext connection = new ConnectionContext("Salesforce");
        connection.setLogger(new Logger((level, message) -> lines.add(message), 3));
        EvaluationContext logged = new DefaultEvaluationContext(connection, null, null);
        FieldValue a = new FieldValue("Status", Arrays.asList("'a'"), false);
        FieldValue b = new FieldValue("Status", Arrays.asList("'b'"), false);
        List<Condition> result = new ArrayList<Condition>();
        new Condition(true, a.toSql(), null, false, new ValueSet("Status", a, logged))
            .andInto(new Condition(true, b.toSql(), null, false, new ValueSet("Status", b, logged)), result, logged);
        assertTrue(result.get(0).isFalse());
        assertEquals(Arrays.asList("[Query] " + Messages.CONTRADICTION.text()), lines);
    }

    @Test
    void anInListAndedWithAnotherFieldExpandsIntoOneTermPerValue() throws Exception
    {
        ExpressionSet result = set(term("Status", false, "'a'", "'b'")).cross(set(term("Type", false, "'x'")));
        assertEquals(Arrays.asList("(Status = 'a') AND (Type = 'x')", "(Status = 'b') AND (Type = 'x')"), texts(result));
    }

    @Test
    void orOfValuesOfOneFieldBecomesAnInList() throws Exception
    {
        ExpressionSet result = set(term("Status", false, "'a'")).union(set(term("Status", false, "'b'")));
        assertEquals(Arrays.asList("(Status IN ('a', 'b'))"), texts(result));
    }

    @Test
    void orOfAValueAndItsNegationIsAlwaysTrue() throws Exception
    {
        ExpressionSet result = set(term("Status", false, "'a'")).union(set(term("Status", true, "'a'")));
        assertTrue(result.getTerms().get(0).isTrue());
        assertEquals("1=1", result.getTerms().get(0).getSqlText());
    }

    @Test
    void reducingOredTermsAndsTheirNegations() throws Exception
    {
        ExpressionSet result = set(term("Status", false, "'a'"), term("Type", false, "'x'")).reduce();
        assertEquals(Arrays.asList("(Status <> 'a') AND (Type <> 'x')"), texts(result));
    }

    @Test
    void evaluatingPrunesFalseTerms() throws Exception
    {
        ExpressionSet result = set(new Condition(true, "Amount > 5", Boolean.FALSE, false, null), new Condition(true, "Name = 'x'", null, false, null));
        result.evaluate();
        assertEquals(Arrays.asList("Name = 'x'"), texts(result));
        assertEquals("Name = 'x'", result.toString());
    }
}
