package ZenriRel;

public interface PivotClause extends DeepCloneable {
}
