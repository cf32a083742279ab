package ZenriRel;

// A function that Salesforce evaluates itself: the driver only declares its name, result type and arity so the query can be sent to the server.
public class FunctionDefinition extends AbstractFunction {
    private final boolean aggregate;

    public FunctionDefinition(String name, int resultType, int minArgs, int maxArgs, boolean aggregate) {
        super(name, resultType, minArgs, maxArgs);
        this.aggregate = aggregate;
    }

    @Override
    public Object evaluate(QueryContext3 context, Object[] args) throws Exception {
        checkArguments(args);
        throw ErrorFactory.create(getName(), "The function {0} is evaluated by the server and cannot be computed locally.", getName());
    }

    @Override
    public boolean isAggregate() {
        return aggregate;
    }
}
