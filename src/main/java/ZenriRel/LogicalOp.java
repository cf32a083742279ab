package ZenriRel;

public enum LogicalOp
{
    Unknown,
    And,
    Or
}
