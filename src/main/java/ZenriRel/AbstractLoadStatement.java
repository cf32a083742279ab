/*
 * Base for statement objects that carry start, end, condition and other expressions, an owner and
 * a handler, and that answer query-shaped questions (select items, group by, order by, limit,
 * offset) with defaults subclasses can override. Subclasses supply the item list, which also
 * serves as the order-by list. Limit and offset come from the end and start expressions, and
 * getStartIndex and getEndIndex turn those into integers, with -1 meaning unavailable.
 */
package ZenriRel;

public abstract class AbstractLoadStatement extends AbstractSourceObject {

    protected AbstractElement endExpr;
    protected AbstractElement startExpr;
    protected AbstractElement conditionExpr;
    /**
     * Off until setEnabled is called; copyFrom carries it over.
     */
    protected boolean enabled = false;
    protected Owner owner;
    protected AbstractElement otherExpr;
    protected Handler handler;

    protected AbstractLoadStatement(ParseContext parseContext) {
        super(parseContext);
    }

    public abstract void setItems(ExpressionList<Junction> items);

    public abstract ExpressionList<Junction> getItems();

    public boolean isFlag() {
        return false;
    }

    public void setFlag(boolean flag) {
    }

    /**
     * Each call returns a fresh empty list, so adding to it never changes the statement;
     * getElements and getGroupBy behave the same way.
     */
    public ExpressionList<JoinCondition> getJoinConditions() {
        return new ExpressionList();
    }

    public ExpressionList<AbstractElement> getElements() {
        return new ExpressionList();
    }

    public ExpressionList<FieldExpression> getSelectItems() {
        return getSelectList();
    }

    public CloneableList<AbstractElement> getGroupBy() {
        return new CloneableList<AbstractElement>();
    }

    public CloneableList<AbstractElement> getGroupByItems() {
        return getGroupBy();
    }

    /**
     * Reads the inherited where clause, not the conditionExpr field.
     */
    public AbstractElement getConditionExpr() {
        return (AbstractElement) getWhereClause();
    }

    public boolean isDistinct() {
        return false;
    }

    public ExpressionList<Junction> getOrderBy() {
        return getItems();
    }

    /**
     * Limit maps to the end expression and offset to the start expression.
     */
    public Expression getLimit() {
        return this.endExpr;
    }

    public Expression getOffset() {
        return this.startExpr;
    }

    /**
     * Returns null rather than an empty list.
     */
    public ExpressionList<Expression2Marker> getCtes() {
        return null;
    }

    public boolean isPaused() {
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setStartExpr(AbstractElement startExpr) {
        this.startExpr = startExpr;
    }

    public AbstractElement getStartExpr() {
        return this.startExpr;
    }

    public void setEndExpr(AbstractElement endExpr) {
        this.endExpr = endExpr;
    }

    public AbstractElement getEndExpr() {
        return this.endExpr;
    }

    public void setOtherExpr(AbstractElement otherExpr) {
        this.otherExpr = otherExpr;
    }

    public AbstractElement getOtherExpr() {
        return this.otherExpr;
    }

    /**
     * Returns the start node as an int, using asInt's -1 default; -1 also comes back when no start
     * expression is set or the conversion throws. The loop never repeats because every path
     * returns.
     */
    public int getStartIndex() {
        while(true) {
            try {
                if(this.startExpr != null) {
                    return this.startExpr.getNode().asInt(-1);
                }
            } catch (Exception ignored) {
                ;
            }

            return -1;
        }
    }

    /**
     * Same as getStartIndex for the end expression: an end node holding 10 gives 10, and a missing
     * one gives -1.
     */
    public int getEndIndex() {
        while(true) {
            try {
                if(this.endExpr != null) {
                    return this.endExpr.getNode().asInt(-1);
                }
            } catch (Exception ignored) {
                ;
            }

            return -1;
        }
    }

    public Owner getOwner() {
        return this.owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    /**
     * Builds a new column list on each call and passes it to IdentifierParser.isSecure.
     */
    public boolean hasSecurity() {
        return IdentifierParser.isSecure(this.newColumnList());
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Start, end and owner are shared with the source; only the condition is cloned, so edits to
     * it stay local to the copy.
     */
    @Override
    protected void copyFrom(AbstractSourceObject abstractSourceObject) {
        super.copyFrom(abstractSourceObject);
        AbstractLoadStatement source = (AbstractLoadStatement)abstractSourceObject;
        this.endExpr = source.endExpr;
        this.startExpr = source.startExpr;
        this.conditionExpr = source.conditionExpr == null?null:(AbstractElement)source.conditionExpr.clone();
        this.enabled = source.enabled;
        this.owner = source.owner;
    }
}
