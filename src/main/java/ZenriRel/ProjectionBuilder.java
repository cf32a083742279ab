package ZenriRel;

// Receives the parts of a query that belong to a parent-to-child subquery: its select-list columns and the criteria moved into it.
public interface ProjectionBuilder
{
    void onChildColumn(FieldExpression column) throws ApiException3;

    void add(Expression criterion);
}
