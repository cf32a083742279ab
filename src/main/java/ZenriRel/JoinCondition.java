package ZenriRel;

public class JoinCondition implements DeepCloneable {
    private final JoinKind type;
    private final SqlIdentifier source;
    private final Expression condition;
    private final String modifier;
    private final Object options;

    public JoinCondition(JoinKind type, SqlIdentifier source, Expression condition, String modifier, Object options) {
        this.type = type;
        this.source = source;
        this.condition = condition;
        this.modifier = modifier;
        this.options = options;
    }

    public JoinKind getType() {
        return this.type;
    }

    public JoinType getJoinType() {
        return JoinType.valueOf(this.type.name());
    }

    public SqlIdentifier getSource() {
        return this.source;
    }

    public Expression getCondition() {
        return this.condition;
    }

    public String getModifier() {
        return this.modifier;
    }

    public Object getOptions() {
        return this.options;
    }

    @Override
    public Object clone() {
        return new JoinCondition(this.type, this.source == null ? null : (SqlIdentifier) this.source.clone(),
            this.condition == null ? null : (Expression) this.condition.clone(), this.modifier, this.options);
    }
}
