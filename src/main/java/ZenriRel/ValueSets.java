package ZenriRel;

import java.util.LinkedHashMap;
import java.util.Map;

// Combines two value sets field by field: AND of two AND sets intersects each field's values, OR of two OR sets unites them; other mixes can't be kept as a value set.
public final class ValueSets
{
    private ValueSets()
    {
    }

    public static ValueSet and(ValueSet left, ValueSet right, PropagationMode mode, ConfigMap settings)
    {
        if (!left.joins(ValueSet.Junction.AND) || !right.joins(ValueSet.Junction.AND))
            return null;
        Map<String, FieldValue> result = new LinkedHashMap<String, FieldValue>(left.constraints());
        for (Map.Entry<String, FieldValue> entry : right.constraints().entrySet())
        {
            FieldValue existing = result.get(entry.getKey());
            result.put(entry.getKey(), existing == null ? entry.getValue() : existing.and(entry.getValue()));
        }
        return new ValueSet(ValueSet.Junction.AND, result);
    }

    public static ValueSet or(ValueSet left, ValueSet right, PropagationMode mode, ConfigMap settings)
    {
        if (!left.joins(ValueSet.Junction.OR) || !right.joins(ValueSet.Junction.OR))
            return null;
        Map<String, FieldValue> result = new LinkedHashMap<String, FieldValue>(left.constraints());
        for (Map.Entry<String, FieldValue> entry : right.constraints().entrySet())
        {
            FieldValue existing = result.get(entry.getKey());
            result.put(entry.getKey(), existing == null ? entry.getValue() : existing.or(entry.getValue()));
        }
        Map<String, FieldValue> kept = new LinkedHashMap<String, FieldValue>();
        for (Map.Entry<String, FieldValue> entry : result.entrySet())
        {
            if (entry.getValue().isUnrestricted())
                return new ValueSet(ValueSet.Junction.OR, new LinkedHashMap<String, FieldValue>());
            if (!entry.getValue().isContradiction())
                kept.put(entry.getKey(), entry.getValue());
        }
        if (kept.isEmpty())
            return null;
        return new ValueSet(kept.size() == 1 ? ValueSet.Junction.AND : ValueSet.Junction.OR, kept);
    }
}
