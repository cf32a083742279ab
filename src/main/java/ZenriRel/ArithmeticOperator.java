package ZenriRel;

public enum ArithmeticOperator {
    PLUS,
    MINUS,
    MULTIPLY,
    DIVIDE,
    MODULUS,
    CONCAT,
    BitwiseAND
}
