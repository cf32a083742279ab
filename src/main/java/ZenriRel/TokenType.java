package ZenriRel;

public enum TokenType {
    Identifier,
    Keyword,
    Parameter,
    String,
    Number,
    Operator,
    Open,
    Close,
    Dot,
    Comma,
    End
}
