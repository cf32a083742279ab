package ZenriRel;

// A criterion in parentheses.
public class NestedCriterion extends AbstractElement {
    private AbstractElement operand;

    public NestedCriterion(Expression operand) {
        this.operand = (AbstractElement) operand;
    }

    public AbstractElement getFirstOperand() {
        return operand;
    }

    @Override
    public boolean isEmpty() {
        return operand != null && operand.isEmpty();
    }

    @Override
    public Value getNode() {
        return operand == null ? Value.nullValue() : operand.getNode();
    }

    @Override
    public Object clone() {
        NestedCriterion copy = new NestedCriterion(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source) {
        AbstractElement other = ((NestedCriterion) source).operand;
        this.operand = other == null ? null : (AbstractElement) other.clone();
    }

    @Override
    public String toString() {
        return "(" + ExpressionUtils.toSql(operand) + ")";
    }
}
