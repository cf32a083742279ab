package ZenriRel;

/**
 * SCHEMA function: returns the schema for the URI argument
 */
class SchemaFunction extends AbstractFunction {
  public SchemaFunction(FunctionLibrary parent) {
    super(parent, "SCHEMA", 12, 1, 1);
  }

  /**
   * Returns null when no argument is given or no schema is registered for the uri.
   */
  @Override
  public Object evaluate(QueryContext3 ctx, Object[] params) throws Exception {
    // return the schema
    String uri = (params != null && params.length > 0 ? (String) params[0] : null);
    if (uri != null) {
      SchemaDocument schema = registry.findSchema(uri);
      if (schema != null) {
        return schema.getText();
      }
    }
    return null;
  }
}
