package ZenriRel;

public class Value implements DeepCloneable, ValueType
{
    private static final Value EMPTY = new Value(NULL, null);
    private static final Value ALL = new Value(NULL, null);
    private static final Value NONE = new Value(NULL, null);

    private final int type;
    private final Object value;
    private final String format;

    public Value(int type, Object value)
    {
        this(type, value, null);
    }

    public Value(int type, Object value, String format)
    {
        this.type = value == null ? NULL : type;
        this.value = value;
        this.format = format;
    }

    public static Value nullValue()
    {
        return new Value(NULL, null);
    }

    public static Value getDefault()
    {
        return nullValue();
    }

    public static Value empty()
    {
        return EMPTY;
    }

    public static Value all()
    {
        return ALL;
    }

    public static Value none()
    {
        return NONE;
    }

    public int getType()
    {
        return type;
    }

    public int getValueType()
    {
        return type;
    }

    public Object getObject()
    {
        return value;
    }

    public Object getValue()
    {
        return value;
    }

    public boolean isNull()
    {
        return type == NULL || value == null;
    }

    public boolean accepts(boolean b)
    {
        if (isNull())
            return false;
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() == b;
        return Boolean.toString(b).equalsIgnoreCase(value.toString().trim());
    }

    public String asString(String def)
    {
        return isNull() ? def : value.toString();
    }

    public String getText()
    {
        return asString(null);
    }

    public String orElse(String def)
    {
        return asString(def);
    }

    public String resolve(String def)
    {
        return asString(def);
    }

    public int asInt(int def)
    {
        if (isNull())
            return def;
        if (value instanceof Number)
            return ((Number) value).intValue();
        try
        {
            return (int) Double.parseDouble(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    public long toLong(long def)
    {
        if (isNull())
            return def;
        if (value instanceof Number)
            return ((Number) value).longValue();
        try
        {
            return (long) Double.parseDouble(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    public boolean asBoolean(boolean def)
    {
        if (isNull())
            return def;
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        String s = value.toString().trim();
        if (s.equalsIgnoreCase("true") || s.equals("1"))
            return true;
        if (s.equalsIgnoreCase("false") || s.equals("0"))
            return false;
        return def;
    }

    public String format(String nullText)
    {
        if (isNull())
            return nullText == null ? "NULL" : nullText;
        if (type == STRING)
            return "'" + value.toString().replace("'", "''") + "'";
        if (value instanceof Double && ((Double) value).doubleValue() == Math.rint((Double) value) && !((Double) value).isInfinite())
            return Long.toString(((Double) value).longValue());
        return value.toString();
    }

    public String format(String nullText, java.util.Locale locale)
    {
        if (isNull())
            return nullText;
        if (value instanceof Double || value instanceof Float)
        {
            double d = ((Number) value).doubleValue();
            if (Double.isInfinite(d) || Double.isNaN(d))
                return value.toString();
            if (d == Math.rint(d) && Math.abs(d) < 1e15)
                return Long.toString((long) d);
            return java.math.BigDecimal.valueOf(d).toPlainString();
        }
        if (value instanceof java.math.BigDecimal)
            return ((java.math.BigDecimal) value).toPlainString();
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time) && !(value instanceof java.sql.Timestamp))
            return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale).format((java.util.Date) value);
        return value.toString();
    }

    @Override
    public Object clone()
    {
        if (this == EMPTY || this == ALL || this == NONE)
            return this;
        return new Value(type, value, format);
    }

    @Override
    public String toString()
    {
        return asString(null);
    }
}
