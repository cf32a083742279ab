package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfiguredRewriterTest {

    @Test
    void groupByOnASelectAliasNamesTheColumn() throws Exception {
        ParsedStatement parsed = ParsedStatement.parse("SELECT Name AS n, COUNT(Id) FROM Account GROUP BY n");
        new ConfiguredRewriter(null).rewrite(parsed);
        assertEquals("Name", ((FieldExpression) ((SelectStatement) parsed.getStatement()).getGroupBy().get(0)).getName());
    }
}
