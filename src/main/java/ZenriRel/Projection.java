/*
 * Pairs a list of column expressions with an optional filter element and supports deep copying
 * through clone().
 */
package ZenriRel;

public class Projection
  implements Duplicable {
    private final CloneableList<FieldExpression> columns;
    private AbstractElement filter;

    public Projection(CloneableList<FieldExpression> columns) {
        this(columns, (AbstractElement) null);
    }

    public Projection(CloneableList<FieldExpression> columns, AbstractElement filter) {
        this.columns = columns;
        this.filter = filter;
    }

    public CloneableList<FieldExpression> getColumns() {
        return this.columns;
    }

    public AbstractElement getFilter() {
        return this.filter;
    }

    @Override
    public Object clone() {
        // The copy gets a cloned column list and, only when one exists, a cloned filter; a null
        // filter stays null.
        Projection p = new Projection((CloneableList<FieldExpression>) this.columns.clone());
        if (this.filter != null) {
            p.filter = (AbstractElement) this.filter.clone();
        }
        return p;
    }
}
