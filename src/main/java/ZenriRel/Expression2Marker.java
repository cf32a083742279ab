package ZenriRel;

// A common table expression of a statement's WITH clause.
public interface Expression2Marker extends Expression
{
}
