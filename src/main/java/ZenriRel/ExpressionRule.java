package ZenriRel;

public interface ExpressionRule
{
    boolean matches(FieldExpression expression);

    Expression rewrite(FieldExpression expression) throws Exception;
}
