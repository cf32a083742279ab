package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Statement3Test {

    static class Counting extends Statement3 {
        ElementList seen;
        String text;

        @Override
        public Result execute() {
            seen = arguments;
            text = getStatementText();
            return null;
        }
    }

    @Test
    void executeWithElementsBindsPreparesAndRunsTheSubclassStep() throws Exception {
        Counting statement = new Counting();
        statement.setOperation(64, "CACHE");
        ElementList elements = new ElementList();
        statement.execute(elements);
        assertSame(elements, statement.seen);
        assertEquals("CACHE", statement.text);
        assertEquals(64, statement.getFlags());
    }

    @Test
    void statementWithoutItsOwnExecutionFailsInsteadOfLooping() {
        Statement3 bare = new Statement3() { };
        assertThrows(ApiException3.class, () -> bare.execute(new ElementList()));
    }
}
