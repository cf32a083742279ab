package ZenriRel;

public interface FilterRewriter
{
    SqlIdentifier rewrite(SqlIdentifier identifier, QueryNodeType nodeType);

    boolean supports(SqlIdentifier identifier, QueryNodeType nodeType);

    boolean accepts(SqlIdentifier identifier, QueryNodeType nodeType);
}
