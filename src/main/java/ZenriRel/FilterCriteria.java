/*
 * Filter term pairing an optional field name with a Value, a negation flag and an alias. The three
 * shared constants EMPTY, ALL and NONE are returned as they are by clone and withFieldName. Other
 * instances are copied with a cloned Value, so a copy never shares its Value with the source.
 * toQueryString turns the field name into a parameter placeholder using the query builder's
 * format.
 */
package ZenriRel;

public final class FilterCriteria extends AbstractElement
{

    /**
     * Wraps a Value built from the int and string, with no field name.
     */
    public FilterCriteria(int fieldref, String s)
    {
        this(((String) (null)), new Value(fieldref, s));
    }

    public FilterCriteria(String s)
    {
        this(s, ((Value) (null)));
    }

    public FilterCriteria(Value value)
    {
        this(((String) (null)), value);
    }

    public FilterCriteria(String s, Value value)
    {
        this(s, false, value);
    }

    public FilterCriteria(String s, boolean flag, Value value)
    {
        this(s, flag, value, null);
    }

    public FilterCriteria(String s, boolean flag, Value value, String s1)
    {
        this.value = value;
        fieldName = s;
        negated = flag;
        alias = s1;
    }

    public boolean isNegated()
    {
        return negated;
    }

    @Override
    public Value getNode()
    {
        // A missing value is reported as Value.empty() rather than null.
        if(value == null)
            return Value.empty();
        else
            return value;
    }

    @Override
    public boolean isEmpty()
    {
        return value != null;
    }

    public boolean hasFieldName()
    {
        return fieldName != null && !fieldName.equals("");
    }

    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * Returns null both when no Value is set and when the Value is null; otherwise returns the
     * wrapped object.
     */
    public Object getRawValue()
    {
        if(value != null)
        {
            if(value.isNull())
                return null;
            else
                return value.getObject();
        } else
        {
            return null;
        }
    }

    public String getValueString()
    {
        if(value != null)
            return value.format(((String) (null)));
        else
            return null;
    }

    public int getValueType()
    {
        // -99 is the type code returned when no value is set.
        if(value != null)
            return value.getType();
        else
            return -99;
    }

    public String toQueryString(QueryBuilder querybuilder)
    {
        // Falls back to "?" when the builder has no parameter format.
        String s = Strings.defaultIfEmpty(querybuilder.getParameterFormat(), "?");
        String s1 = "";
        // The field name's first character is dropped before it goes into the format; e.g. ":id"
        // becomes "id".
        if(fieldName != null && fieldName.length() > 0)
            s1 = fieldName.substring(1);
        return Strings.format(s, new String[] {
            s1
        });
    }

    public void setValue(Value value1)
    {
        value = value1;
    }

    @Override
    public Object clone()
    {
        // The shared constants are returned unchanged, keeping a single instance of each.
        if(this == EMPTY || this == ALL || this == NONE)
        {
            return this;
        } else
        {
            // Value is left null here and filled by copyFrom with a clone.
            FilterCriteria filtercriteria = new FilterCriteria(fieldName, negated, null, alias);
            filtercriteria.copyFrom(this);
            return filtercriteria;
        }
    }

    public FilterCriteria withFieldName(String s)
    {
        if(this == EMPTY || this == ALL || this == NONE)
        {
            return this;
        } else
        {
            // Same copy as clone but with the given field name, since fieldName is final.
            FilterCriteria filtercriteria = new FilterCriteria(s, negated, null, alias);
            filtercriteria.copyFrom(this);
            return filtercriteria;
        }
    }

    @Override
    protected void copyFrom(AbstractElement abstractelement)
    {
        FilterCriteria filtercriteria = (FilterCriteria)abstractelement;
        // Clones the Value so the copy and the source can be changed independently.
        value = filtercriteria.value == null ? null : (Value)filtercriteria.value.clone();
    }

    public static FilterCriteria getEmpty()
    {
        return EMPTY;
    }

    public static FilterCriteria getAll()
    {
        return ALL;
    }

    public static FilterCriteria getNone()
    {
        return NONE;
    }

    public String getAlias()
    {
        return alias;
    }

    private Value value;
    private final String fieldName;
    private final boolean negated;
    private final String alias;
    /**
     * Built through the Value-only constructor, so they carry no field name, are not negated and
     * have no alias.
     */
    private static final FilterCriteria EMPTY = new FilterCriteria(Value.empty());
    private static final FilterCriteria ALL = new FilterCriteria(Value.all());
    private static final FilterCriteria NONE = new FilterCriteria(Value.none());

}
