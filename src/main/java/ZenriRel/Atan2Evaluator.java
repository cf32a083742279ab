package ZenriRel;

// ATAN2(y, x): the angle in radians of the point (x, y); null when an argument is null.
class Atan2Evaluator {
    public Object evaluate(QueryContext3 context, Object[] args) throws Exception {
        if (args == null || args.length < 2 || args[0] == null || args[1] == null) {
            return null;
        }
        return Math.atan2(toDouble(args[0]), toDouble(args[1]));
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String text = value.toString().trim();
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw ErrorFactory.create("ATAN2", "The value [{0}] is not a valid number.", text);
        }
    }
}
