package ZenriRel;

// Parsing of the numeric parameters of the math formatters.
public final class NumericArgs {
    private NumericArgs() {
    }

    public static boolean tryParse(String text, double[] result) {
        if (text == null) {
            return false;
        }
        try {
            result[0] = Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean tryParseFloat(String text, float[] result) {
        double[] value = new double[1];
        if (!tryParse(text, value)) {
            return false;
        }
        result[0] = (float) value[0];
        return true;
    }

    public static void reportInvalid(String function, String value) {
        throw ErrorFactory.create(function, "The value [{0}] is not a valid number.", value);
    }
}
