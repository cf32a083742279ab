package ZenriRel;

// The value list on the right of IN, written as (a, b, ...) like the lists the parser builds.
class ValueListExpression extends AggregateExpression implements ListMarker {
    public ValueListExpression(AbstractElement[] values) {
        super("", toList(values));
    }

    private static CloneableList<AbstractElement> toList(AbstractElement[] values) {
        CloneableList<AbstractElement> list = new CloneableList<AbstractElement>(values.length);
        for (AbstractElement value : values) {
            list.add(value);
        }
        return list;
    }

    @Override
    public Object clone() {
        ValueListExpression copy = new ValueListExpression(new AbstractElement[0]);
        copy.copyFrom(this);
        return copy;
    }

    public AbstractElement[] getValues() {
        return getArguments().toArray(new AbstractElement[0]);
    }
}
