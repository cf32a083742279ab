package ZenriRel;

// Base of the formatters that ignore the attribute value and compute their result from the parameters alone.
public abstract class SimpleFunction implements ValueResolver2 {
    public abstract String evaluate(String[] args) throws ApiException3;

    @Override
    public String resolve(String[] values, String[] args) throws ApiException3 {
        return evaluate(args == null ? new String[0] : args);
    }
}
