package ZenriRel;

import java.math.BigDecimal;

// A parsed formula: evaluates its root over the call's parameters and gives the result as text.
public final class FormulaNode {
    private final FormulaParser root;
    private final int resultType;

    FormulaNode(FormulaParser root, int resultType) {
        this.root = root;
        this.resultType = resultType;
    }

    public String evaluate(String[] params) throws ParseException {
        String[] args = params == null ? new String[0] : params;
        if (args.length < root.getArity()) {
            throw new QueryException("The expression uses " + root.getArity() + " parameter(s), " + args.length + " given.");
        }
        Object value = root.evaluate(args);
        if ("#Error!".equals(value)) {
            return "#Error!";
        }
        if (resultType == FormulaParser.NUMBER && !FormulaParser.isNumeric(value)) {
            return "#Error!";
        }
        if (resultType == FormulaParser.BOOLEAN && FormulaParser.isNumeric(value)) {
            return FormulaParser.toNumber(value) != 0 ? "true" : "false";
        }
        return toText(value);
    }

    static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return "#Error!";
            }
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
            return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }
}
