/*
 * Walks a parsed query and drops DISTINCT or GROUP BY from simple selects that use no aggregates,
 * when the grouping or selection already covers the table's filterable columns. Column metadata
 * comes from the provider. Nested queries, subqueries and wrapped queries reached through
 * identifiers and expressions each get a new visitor set as their handler, sharing the same
 * provider. Errors from a metadata lookup or from setting a handler are ignored. After a failed
 * lookup, the DISTINCT rule based on comparing GROUP BY with the select list can still apply.
 */
package ZenriRel;

import java.util.ArrayList;

final public class RelationshipFilterVisitor implements Visitor
{
    /**
     * Scores 0 for a FieldExpression2 whose column name matches a filterable column in the list,
     * ignoring letter case, and -1 for anything else.
     */
    final class FieldPresenceFilter<T extends FieldExpression> implements Scorer<T>
    {
        private final ArrayList<FieldMetadata> columns;

        public FieldPresenceFilter(ArrayList<FieldMetadata> columns)
        {
            this.columns = columns;
        }

        @Override
        public int score(T expression)
        {
            if (!(expression instanceof FieldExpression2))
                return -1;

            FieldMetadata column = findColumn(expression.getColumnName());

            if (null == column)
                return -1;

            if (column.isFilterable())
                return 0;
            else
                return -1;
        }

        private FieldMetadata findColumn(String name)
        {
            for (FieldMetadata column : columns)
            {
                if (Strings.equalsIgnoreCase(name, column.getName()))
                    return column;
            }

            return null;
        }
    }

    private SalesforceMetadataProvider provider;

    public RelationshipFilterVisitor(SalesforceMetadataProvider provider)
    {
        this.provider = provider;
    }

    @Override
    public void visit(SqlIdentifier identifier) throws ApiException3
    {
        // A nested query gets its own visitor rather than this one, and a failure to set it is
        // ignored.
        if (identifier.hasNested())
        {
            AbstractLoadStatement nested = identifier.getNestedQuery();

            try
            {
                nested.setHandler(new RelationshipFilterVisitor(this.provider));
            }
            catch (Exception ignored1) {}
        }

        if (identifier.hasParent())
            visit(identifier.getParent());

        if (identifier.hasSubQuery())
            visit(identifier.getSubQuery().getSource());
    }

    @Override
    public void visit(AbstractSourceObject source) throws ApiException3
    {
        // Only a SELECT that has DISTINCT or a GROUP BY, has no aggregate in its select list and
        // reads a simple table is rewritten; every other case returns unchanged.
        if (!(source instanceof SelectStatement))
            return;

        SelectStatement select = (SelectStatement)source;

        if ((!select.isDistinct()) && (0 == select.getGroupBy().size()))
            return;

        if (QueryAnalyzer.containsAggregate(select.getSelectList()))
            return;

        SqlIdentifier table = source.getTable();

        if (!table.isSimple())
            return;

        FieldMetadata[] columns = new FieldMetadata[0];

        if (this.provider != null)
        {
            try
            {
                // If the provider is absent or the lookup throws, columns stays empty, so the
                // rules that need filterable columns below never fire.
                columns = this.provider.listTables(table.getName(),table.getAlias(),table.getValue());
            }
            catch (Exception ignored) {}
        }

        ArrayList<FieldMetadata> filterable = new ArrayList();

        for (FieldMetadata column : columns)
        {
            if (column.isFilterable())
                filterable.add(column);
        }

        // The same scorer is used for both coverage counts below.
        FieldPresenceFilter predicate = new FieldPresenceFilter(filterable);
        ExpressionList found = new ExpressionList();
        ExpressionCollector.collect(
            source.getSelectList(),
            found,
            predicate);

        // If the select list gives as many scored expressions as there are filterable columns, the
        // rows are already treated as distinct and DISTINCT is removed.
        if ((found.size() == filterable.size()) && (filterable.size() > 0))
            select.setDistinct(false);

        // Counts GROUP BY items that are not field expressions or whose field name appears in the
        // select list, stopping at the first field that is missing. DISTINCT is dropped only if
        // every item was counted. For example, GROUP BY a, b with SELECT a, b clears it, but with
        // SELECT a it does not.
        if ((select.isDistinct()) && (select.getGroupBy().size() > 0))
        {
            int i = 0;

            for (AbstractElement item : select.getGroupBy())
            {
                if (!(item instanceof FieldExpression))
                {
                    i++;
                }

                else
                {
                    boolean found1 = false;
                    FieldExpression field = (FieldExpression)item;

                    for (FieldExpression other : select.getSelectList())
                    {
                        if (Strings.equalsIgnoreCase(field.getFieldName(), other.getFieldName()))
                        {
                            found1 = true;
                            break;
                        }
                    }

                    if (!found1)
                        break;

                    i++;
                }
            }

            if (i == select.getGroupBy().size())
                select.setDistinct(false);
        }

        // Each FieldExpression2 in GROUP BY is replaced by its same-named select-list
        // FieldExpression2 where one exists, skipping WhereExpression items. Other GROUP BY items
        // are left out.
        ExpressionList matchedList = new ExpressionList();

        for (int i = 0; i < select.getGroupBy().size(); i++)
        {
            AbstractElement item = (AbstractElement)select.getGroupBy().get(i);

            if ((item instanceof FieldExpression2))
            {
                FieldExpression2 ref = (FieldExpression2)item;

                for (FieldExpression expr : source.getSelectList())
                {
                    if ((!(expr instanceof WhereExpression)) && ((expr instanceof FieldExpression2)))
                    {
                        if (Strings.equalsIgnoreCase(expr.getFieldName(), ref.getFieldName()))
                        {
                            ref = (FieldExpression2)expr;
                            break;
                        }
                    }
                }

                matchedList.add(ref);
            }
        }

        found.clear();
        ExpressionCollector.collect(matchedList, found, predicate);

        // GROUP BY is cleared only when the grouped fields cover every filterable column and the
        // query has no ORDER BY.
        if ((found.size() == filterable.size()) && (filterable.size() > 0) && (select.getOrderBy() == null))
            select.getGroupBy().clear();
    }

    @Override
    public void visit(Expression expression) throws ApiException3
    {
        // A CriteriaNode check runs after the SubqueryExpr check, so when both apply the wrapped
        // query is the one used.
        AbstractLoadStatement load = null;

        if ((expression instanceof SubqueryExpr))
            load = ((SubqueryExpr)expression).getQuery();

        if ((expression instanceof CriteriaNode))
            load = ((CriteriaNode)expression).getWrapped();

        if (load == null)
            return;

        try
        {
            load.setHandler(new RelationshipFilterVisitor(this.provider));
        }
        catch (Exception ignored1) {}
    }

    @Override
    public void visit(FieldExpression expression) throws ApiException3
    {
    }

    @Override
    public void visit(IdentifierRef ref) throws ApiException3
    {
        // Builds an identifier from the reference's name, with its alias as the schema, and visits
        // it as a table identifier.
        visit(SqlIdentifier.builderFor(ref.getName()).setSchema(ref.getAlias()).build());
    }
}
