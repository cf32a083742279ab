package ZenriRel;

public enum JoinKind
{
    INNER,
    LEFT,
    RIGHT,
    FULL,
    CROSS
}
