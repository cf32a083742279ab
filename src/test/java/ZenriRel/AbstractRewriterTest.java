package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AbstractRewriterTest {

    private static final class DropColumnConditions extends AbstractRewriter {
        private final String column;

        DropColumnConditions(String column) {
            this.column = column;
        }

        @Override
        protected Expression rewriteCondition(Expression node) throws Exception {
            if (node instanceof EqualityCondition && ((EqualityCondition) node).getLeft() instanceof FieldExpression
                    && ((FieldExpression) ((EqualityCondition) node).getLeft()).matches(column)) {
                return null;
            }
            return super.rewriteCondition(node);
        }
    }

    @Test
    void dropsNestedConditionAndKeepsItsSibling() throws Exception {
        SelectQuery query = SelectQuery.parse("SELECT Id FROM Account WHERE Name = 'x' AND Id = '1'");
        assertTrue(new DropColumnConditions("Name").rewrite(query));
        EqualityCondition left = assertInstanceOf(EqualityCondition.class, query.getSelect().getWhereClause());
        assertEquals("1", left.getRight().getNode().asString(null));
    }

    @Test
    void reportsNoChangeWhenNothingMatches() throws Exception {
        SelectQuery query = SelectQuery.parse("SELECT Id FROM Account WHERE Name = 'x'");
        assertFalse(new DropColumnConditions("Industry").rewrite(query));
    }
}
