package ZenriRel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// A constraint on one field: the field is one of a set of SQL literals, or none of them; "one of" an empty set can never hold, "none of" an empty set always does.
public class FieldValue
{
    private final String field;
    private final Set<String> values;
    private final boolean excluded;

    public FieldValue(String field, Collection<String> values, boolean excluded)
    {
        this.field = field;
        this.values = Collections.unmodifiableSet(new LinkedHashSet<String>(values));
        this.excluded = excluded;
    }

    public String getField()
    {
        return field;
    }

    public boolean isContradiction()
    {
        return !excluded && values.isEmpty();
    }

    public boolean isUnrestricted()
    {
        return excluded && values.isEmpty();
    }

    public List<FieldValue> expand(EvaluationContext context)
    {
        List<FieldValue> alternatives = new ArrayList<FieldValue>();
        if (excluded || values.size() < 2)
        {
            alternatives.add(this);
            return alternatives;
        }
        for (String value : values)
            alternatives.add(new FieldValue(field, Collections.singleton(value), false));
        return alternatives;
    }

    public FieldValue and(FieldValue other)
    {
        Set<String> result = new LinkedHashSet<String>(values);
        if (!excluded && !other.excluded)
            result.retainAll(other.values);
        else if (!excluded)
            result.removeAll(other.values);
        else if (!other.excluded)
        {
            result = new LinkedHashSet<String>(other.values);
            result.removeAll(values);
        }
        else
            result.addAll(other.values);
        return new FieldValue(field, result, excluded && other.excluded);
    }

    public FieldValue or(FieldValue other)
    {
        Set<String> result = new LinkedHashSet<String>(values);
        if (!excluded && !other.excluded)
            result.addAll(other.values);
        else if (excluded && other.excluded)
            result.retainAll(other.values);
        else if (excluded)
            result.removeAll(other.values);
        else
        {
            result = new LinkedHashSet<String>(other.values);
            result.removeAll(values);
        }
        return new FieldValue(field, result, excluded || other.excluded);
    }

    public FieldValue negate()
    {
        return new FieldValue(field, values, !excluded);
    }

    public String toSql()
    {
        if (values.isEmpty())
            return excluded ? "" : "1=0";
        if (values.size() == 1)
            return field + (excluded ? " <> " : " = ") + values.iterator().next();
        StringBuilder sql = new StringBuilder(field).append(excluded ? " NOT IN (" : " IN (");
        boolean first = true;
        for (String value : values)
        {
            if (!first)
                sql.append(", ");
            sql.append(value);
            first = false;
        }
        return sql.append(")").toString();
    }

    @Override
    public String toString()
    {
        return toSql();
    }
}
