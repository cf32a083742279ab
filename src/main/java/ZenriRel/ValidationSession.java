package ZenriRel;

// What a SELECT is validated against: the rules naming unsupported columns and the schema's clause lists.
public class ValidationSession
{
    private final RuleSet rules;
    private final SchemaInfo schema;

    public ValidationSession(RuleSet rules, SchemaInfo schema)
    {
        this.rules = rules;
        this.schema = schema;
    }

    public RuleSet getRules()
    {
        return rules;
    }

    public SchemaInfo getSchema()
    {
        return schema;
    }
}
