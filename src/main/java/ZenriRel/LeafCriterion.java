package ZenriRel;

public interface LeafCriterion extends Expression
{
}
