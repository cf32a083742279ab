package ZenriRel;

/**
 * Arithmetic expression.
 */

public final class ArithmeticExpression extends AbstractElement {

  /**
   * Immutable binary node: the operator and both operands are fixed at construction.
   */
  private final ArithmeticOperator operator;

  private final AbstractElement left;

  private final AbstractElement right;

  /**
   * Creates a new arithmetic expression.
   *
   * @param operator
   *            The arithmetic operator.
   * @param left
   *            The left side expression.
   * @param right
   *            The right side expression.
   */
  public ArithmeticExpression(final ArithmeticOperator operator, final AbstractElement left, final AbstractElement right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  /**
   * Gets the arithmetic operator.
   *
   * @return The arithmetic operator.
   */
  public ArithmeticOperator getOperator() {
    return operator;
  }

  /**
   * Gets the symbol of the arithmetic operator.
   *
   * @return The symbol of the arithmetic operator.
   */
  public String getOperatorSymbol() {
    // Returns null for any operator not listed here.
    if (ArithmeticOperator.PLUS == operator) {
      return "+";
    } else if (ArithmeticOperator.MINUS == operator) {
      return "-";
    } else if (ArithmeticOperator.MULTIPLY == operator) {
      return "*";
    } else if (ArithmeticOperator.DIVIDE == operator) {
      return "/";
    } else if (ArithmeticOperator.MODULUS == operator) {
      return "%";
    } else if (ArithmeticOperator.CONCAT == operator) {
      return "||";
    } else if (ArithmeticOperator.BitwiseAND == operator) {
      return "&";
    }
    return null;
  }

  /**
   * True only when both operands exist and each reports isEmpty. A null side gives false, so
   * getNode never evaluates a missing operand.
   */
  @Override
  public boolean isEmpty() {
    if (left == null || right == null) {
      return false;
    }
    return left.isEmpty() && right.isEmpty();
  }

  /**
   * Calculate a numeric value.
   *
   * @param operator
   *            The operator to use.
   * @param left
   *            The left operand.
   * @param right
   *            The right operand.
   * @return A numeric value.
   */
  public static Value calculate(final ArithmeticOperator operator, Value left, Value right) {
    // A null on either side makes the whole result null, for CONCAT as well as the numeric
    // operators.
    if (left == null || ValueType.NULL == left.getType()) {
      return Value.nullValue();
    }

    if (right == null || ValueType.NULL == right.getType()) {
      return Value.nullValue();
    }

    final String l = left.asString((String) null);
    final String r = right.asString((String) null);

    // CONCAT always joins the string forms, whatever the operand types; 'a' || 'b' gives "ab".
    if (ArithmeticOperator.CONCAT == operator) {
      return new Value(ValueType.STRING, l + r);
    }

    // PLUS concatenates only when both sides are strings. A string plus a number goes through
    // numeric addition below.
    if (ArithmeticOperator.PLUS == operator && left.getType() == ValueType.STRING
        && right.getType() == ValueType.STRING) {
      return new Value(ValueType.STRING, l + r);
    }

    // Text that fails to parse counts as 0.0, so 'abc' + 1 gives 1.0.
    double dl = 0.0;
    try {
      dl = StringUtils.toDouble(l, 0.0);
    } catch (Exception ignored) {
    }

    double dr = 0.0;
    try {
      dr = StringUtils.toDouble(r, 0.0);
    } catch (Exception ignored) {
    }

    double result = 0.0;
    if (ArithmeticOperator.PLUS == operator) {
      result = dl + dr;
    } else if (ArithmeticOperator.MINUS == operator) {
      result = dl - dr;
    } else if (ArithmeticOperator.MODULUS == operator) {
      // Java floating remainder: the result takes the dividend's sign, and x % 0 gives NaN rather
      // than an error.
      result = dl % dr;
    } else if (ArithmeticOperator.MULTIPLY == operator) {
      result = dl * dr;
    } else if (ArithmeticOperator.DIVIDE == operator) {
      // Only division rejects a zero divisor; it throws instead of producing Infinity.
      if (dr == 0.0) {
        throw new RuntimeException(MessageFormatter.getMessage("Divide by zero."));
      }
      result = dl / dr;
    } else if (ArithmeticOperator.BitwiseAND == operator) {
      // Both sides are truncated toward zero to long first; 6.9 & 3.2 becomes 6 & 3 = 2.
      result = (long) dl & (long) dr;
    }

    // An operator not matched above leaves the result at 0.0.
    return new Value(8, Double.valueOf(result), null);
  }

  @Override
  public Value getNode() {
    // Operands are evaluated only when isEmpty holds; otherwise a null value is returned without
    // touching either side.
    if (isEmpty()) {
      return calculate(operator, left.getNode(), right.getNode());
    }
    return Value.nullValue();
  }

  /**
   * Gets the left side expression.
   *
   * @return The left side expression.
   */
  public AbstractElement getLeft() {
    return left;
  }

  /**
   * Gets the right side expression.
   *
   * @return The right side expression.
   */
  public AbstractElement getRight() {
    return right;
  }

  /**
   * Gets a clone of ArithmeticExpression object.
   *
   * @return A clone of ArithmeticExpression object.
   */
  @Override
  public Object clone() {
    // Shallow copy: the new node shares the same operand objects.
    return new ArithmeticExpression(operator, left, right);
  }

  @Override
  protected void copyFrom(final AbstractElement element) {
  }
}
