package ZenriRel;

// A set operation (UNION, UNION ALL, INTERSECT, EXCEPT) joining two queries.
public class CompoundStatement extends AbstractLoadStatement {

    private AbstractLoadStatement left;
    private AbstractLoadStatement right;
    private String operator;
    private ExpressionList<Junction> items = new ExpressionList<>();

    public CompoundStatement(ParseContext context, AbstractLoadStatement left, String operator, AbstractLoadStatement right) {
        super(context);
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public AbstractLoadStatement getLeft() {
        return this.left;
    }

    public AbstractLoadStatement getRight() {
        return this.right;
    }

    public String getOperator() {
        return this.operator;
    }

    @Override
    public void setItems(ExpressionList<Junction> items) {
        this.items = items;
    }

    @Override
    public ExpressionList<Junction> getItems() {
        return this.items;
    }

    @Override
    public CloneableList<FieldExpression> newColumnList() {
        return this.left == null ? new CloneableList<FieldExpression>() : this.left.newColumnList();
    }

    @Override
    public void execute(Visitor visitor) throws Exception {
        visitor.visit(this);
        if (this.left != null) {
            this.left.execute(visitor);
        }
        if (this.right != null) {
            this.right.execute(visitor);
        }
    }

    @Override
    public Object clone() {
        CompoundStatement copy = new CompoundStatement(null, null, this.operator, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractSourceObject source) {
        super.copyFrom(source);
        CompoundStatement other = (CompoundStatement) source;
        this.left = other.left == null ? null : (AbstractLoadStatement) other.left.clone();
        this.right = other.right == null ? null : (AbstractLoadStatement) other.right.clone();
        this.operator = other.operator;
        this.items = new ExpressionList<>();
        for (Junction item : other.items) {
            this.items.add((Junction) item.clone());
        }
    }
}
