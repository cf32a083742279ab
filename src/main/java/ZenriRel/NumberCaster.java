package ZenriRel;

import java.math.BigDecimal;

// Casts a value (a number, a numeric string or a boolean) to the numeric type of the second argument.
class NumberCaster {

    private static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new NumberFormatException("The value '" + value + "' is not a number.");
        }
    }

    private static long toWhole(Object value, long min, long max) {
        BigDecimal decimal = toDecimal(value);
        long result;
        try {
            result = decimal.setScale(0, java.math.RoundingMode.DOWN).longValueExact();
        } catch (ArithmeticException e) {
            throw new NumberFormatException("The value '" + value + "' is out of range.");
        }
        if (result < min || result > max) {
            throw new NumberFormatException("The value '" + value + "' is out of range.");
        }
        return result;
    }

    public Byte convert(Object value, byte type) {
        return value instanceof Byte ? (Byte) value : (byte) toWhole(value, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public Short convert(Object value, short type) {
        return value instanceof Short ? (Short) value : (short) toWhole(value, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public Integer convert(Object value, int type) {
        return value instanceof Integer ? (Integer) value : (int) toWhole(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public Long convert(Object value, long type) {
        return value instanceof Long ? (Long) value : toWhole(value, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public Float convert(Object value, float type) {
        return value instanceof Number ? ((Number) value).floatValue() : toDecimal(value).floatValue();
    }

    public Double convert(Object value, double type) {
        return value instanceof Number ? ((Number) value).doubleValue() : toDecimal(value).doubleValue();
    }

    public BigDecimal convert(Object value, BigDecimal type) {
        return toDecimal(value);
    }
}
