package ZenriRel;

public class NullArgumentException extends IllegalArgumentException {
    public NullArgumentException(String argumentName) {
        super("Value cannot be null. Parameter name: " + argumentName);
    }
}
