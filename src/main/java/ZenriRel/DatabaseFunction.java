/*
 * Implements the DATABASE function by looking up its first argument as a database name in the
 * registry. It returns the stored name, or null when arguments, name or match are missing.
 */
package ZenriRel;

class DatabaseFunction extends AbstractFunction {

    public DatabaseFunction(FunctionLibrary owner) {
        super(owner, "DATABASE", 12, 1, 1);
    }

    @Override
    public Object evaluate(QueryContext3 context, Object[] args) throws Exception {
        if (args != null && args.length > 0) {
            String databaseName = (String) args[0];
            if (databaseName != null) {
                DatabaseInfo fc = registry.findDatabase(databaseName);
                if (fc != null) {
                    return fc.getName();
                }
            }
        }
        return null;
    }
}
