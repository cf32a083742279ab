package ZenriRel;

// Base of the single-valued formatters: a formatter call takes exactly one value and hands it to formatValue.
public abstract class BaseFunction extends AttributeFormatter implements ValueResolver2 {
    @Override
    public String resolve(String[] values, String[] args) throws ApiException3 {
        return format(values, args);
    }
}
