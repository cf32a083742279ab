package ZenriRel;

public enum ConstraintType
{
    CHECK
}
