package ZenriRel;

// How value sets are combined: ValuePropagation carries each field's allowed values through AND, OR and NOT.
public enum PropagationMode
{
    ValuePropagation
}
