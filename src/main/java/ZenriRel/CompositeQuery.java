/*
 * Extends a select statement with a primary identifier and a secondary filter, which the full
 * constructor stores next to the base select parts and the getters expose. Cloning builds a bare
 * instance and fills it through copyFrom, so the base fields and these two extra parts are copied
 * in one pass.
 */
package ZenriRel;

public class CompositeQuery extends SelectStatement {
    private SqlIdentifier primary;
    private FilterCriteria secondary;

    public CompositeQuery(ParseContext context) {
        super(context);
    }

    public CompositeQuery(SqlIdentifier primary, FilterCriteria secondary, CloneableList<FieldExpression> fields, Expression where, Expression having, CloneableList<Junction> joins, CloneableList<AbstractElement> group, boolean distinct,
        CloneableList<SqlIdentifier> intoClause, CloneableList<FilterCriteria> fromClause, boolean insert, AbstractElement limit, AbstractElement offset, boolean replace, ParseContext Query) {
        super(fields, where, having, joins, group, distinct, intoClause, fromClause, insert, limit, offset, replace, Query);

        this.primary = primary;
        this.secondary = secondary;
    }

    public FilterCriteria getSecondary() {
        return secondary;
    }

    public SqlIdentifier getPrimary() {
        return primary;
    }

    @Override
    public Object clone() {
        // Starts from a bare instance with a null context; copyFrom then fills in the base fields
        // and the two extra parts.
        CompositeQuery clone = new CompositeQuery(null);

        clone.copyFrom(this);

        return clone;
    }

    @Override
    protected void copyFrom(AbstractSourceObject source) {
        super.copyFrom(source);

        CompositeQuery compositeQuery = (CompositeQuery) source;
        // Each extra part is replaced by its own clone() result when present, and a null part
        // stays null; the cast assumes source is a CompositeQuery.
        this.primary = compositeQuery.primary == null ? null : (SqlIdentifier) compositeQuery.primary.clone();
        this.secondary = compositeQuery.secondary == null ? null : (FilterCriteria) compositeQuery.secondary.clone();
    }
}
