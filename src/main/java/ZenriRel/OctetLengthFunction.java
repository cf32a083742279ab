package ZenriRel;

final class OctetLengthFunction implements ExpressionRule
{
    @Override
    public boolean accepts(final Expression2 e) {
        if (!(e instanceof FunctionCall)) {
            return false;
        }
        final FunctionCall fs = (FunctionCall)e;
        return StringUtils.equalsIgnoreCase("LENGTH", fs.getName()) && 1 == fs.getArguments().size();
    }
    
    @Override
    public ExpressionNode translate(final Expression2 e) throws Exception {
        final FunctionCall fs = (FunctionCall)e;
        FunctionCall result = null;
        if (fs.hasAlias()) {
            result = new FunctionCall("OCTET_LENGTH", fs.getAlias(), fs.getArguments());
        }
        else {
            result = new FunctionCall("OCTET_LENGTH", "LENGTH", fs.getArguments());
        }
        return result;
    }
}
