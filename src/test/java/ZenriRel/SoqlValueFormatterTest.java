package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SoqlValueFormatterTest
{
    private static ColumnDef column(int type, String sfType)
    {
        return new ColumnDef(-1, "F", "F", "Account", "F", type, 0, 255, 0, 0, true, false, false, true, true, true, true, null, null,
            Arrays.asList("sf_type", sfType));
    }

    private static String format(ConnectionContext options, ColumnDef column, FilterOperator op, String text) throws Exception
    {
        return new SoqlValueFormatter(options).formatValue(column, op, new LiteralExpression(ValueType.STRING, text));
    }

    @Test
    void stringsAreQuotedAndRelativeDatesKeptAsKeywords() throws Exception
    {
        ConnectionContext options = new ConnectionContext("Salesforce");
        assertEquals("'O\\'Brien'", format(options, column(12, "string"), FilterOperator.EQUAL, "O'Brien"));
        assertEquals("LAST_N_DAYS:30", format(options, column(93, "datetime"), FilterOperator.BIGGER, "LAST_N_DAYS:30"));
        assertEquals("TODAY", format(options, column(91, "date"), FilterOperator.EQUAL, "TODAY"));
    }

    @Test
    void idsOfTheWrongLengthNeverMatchAndTheEmptyIdIsRejected() throws Exception
    {
        ConnectionContext options = new ConnectionContext("Salesforce");
        assertEquals("'001000000000001AAA'", format(options, column(12, "id"), FilterOperator.EQUAL, "001000000000001AAA"));
        assertEquals("'xxxxxxxxxxxxxxxxxx'", format(options, column(12, "reference"), FilterOperator.EQUAL, "abc"));
        assertThrows(ParseException.class, () -> format(options, column(12, "id"), FilterOperator.EQUAL, "000000000000000AAA"));
    }

    @Test
    void listsAreParenthesizedAndNullOnlyTestedWithIs() throws Exception
    {
        ConnectionContext options = new ConnectionContext("Salesforce");
        SoqlValueFormatter formatter = new SoqlValueFormatter(options);
        ValueListExpression list = new ValueListExpression(new AbstractElement[] {
            new LiteralExpression(ValueType.STRING, "a"), new LiteralExpression(ValueType.STRING, "b") });
        assertEquals("('a','b')", formatter.formatValue(column(12, "string"), FilterOperator.IN, list));
        LiteralExpression nothing = new LiteralExpression(Value.nullValue());
        assertEquals("null ", formatter.formatValue(column(12, "string"), FilterOperator.IS, nothing));
        assertThrows(ParseException.class, () -> formatter.formatValue(column(12, "string"), FilterOperator.EQUAL, nothing));
    }

    @Test
    void booleanStringsFollowDBAmpBooleansAsStrings() throws Exception
    {
        ConnectionContext options = new ConnectionContext("Salesforce");
        options.setProperty("DBAmpBooleansAsStrings", "true");
        assertEquals("true", format(options, column(12, "boolean"), FilterOperator.EQUAL, "1"));
    }
}
