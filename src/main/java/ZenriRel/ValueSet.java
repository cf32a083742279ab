package ZenriRel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// The constraints a condition puts on its fields, one per field, joined by AND or OR; an OR set left with no constraint always holds.
public class ValueSet
{
    public enum Junction
    {
        AND,
        OR
    }

    private final Junction junction;
    private final Map<String, FieldValue> constraints;

    public ValueSet(String field, FieldValue value, EvaluationContext context)
    {
        this(Junction.AND, new LinkedHashMap<String, FieldValue>());
        constraints.put(keyOf(field), value);
    }

    ValueSet(Junction junction, Map<String, FieldValue> constraints)
    {
        this.junction = junction;
        this.constraints = constraints;
    }

    static String keyOf(String field)
    {
        return field == null ? "" : field.toUpperCase(Locale.ROOT);
    }

    public Junction getJunction()
    {
        return junction;
    }

    public Collection<FieldValue> values()
    {
        return constraints.values();
    }

    Map<String, FieldValue> constraints()
    {
        return constraints;
    }

    boolean joins(Junction kind)
    {
        return junction == kind || constraints.size() == 1;
    }

    public ValueSet negate(PropagationMode mode, ConfigMap settings)
    {
        if (constraints.isEmpty())
            return null;
        Map<String, FieldValue> negated = new LinkedHashMap<String, FieldValue>();
        for (Map.Entry<String, FieldValue> entry : constraints.entrySet())
            negated.put(entry.getKey(), entry.getValue().negate());
        if (negated.size() == 1)
            return new ValueSet(Junction.AND, negated);
        return new ValueSet(junction == Junction.AND ? Junction.OR : Junction.AND, negated);
    }

    @Override
    public String toString()
    {
        return junction + constraints.values().toString();
    }
}
