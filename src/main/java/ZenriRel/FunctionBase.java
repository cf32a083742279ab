package ZenriRel;

// Base of the formatters that take their input from the call's parameters only, not from the attribute values.
public abstract class FunctionBase implements ValueResolver2 {
    public abstract String evaluate(String[] args) throws ApiException3;

    @Override
    public String resolve(String[] values, String[] args) throws ApiException3 {
        return evaluate(args == null ? new String[0] : args);
    }
}
