/*
 * Runs a native SQL execute statement by parsing its SQL text into a SelectQuery and building a
 * ResultProcessor plan in mode 1 on this connection; the built plan is returned as the result.
 */
package ZenriRel;

public class SqlNativeExecuteProcessor extends StatementProcessor
{
    public SqlNativeExecuteProcessor(final ProviderApi context, final MetadataConnection2 mc)
    {
        super(context, mc);
    }

    @Override
    public Result execute(final CacheAware schematable, final ElementList params, final int errorMode) throws Exception
    {
        AbstractSourceObject source = schematable.getCommand().getParsed().getStatement();
        // Any other statement type is rejected with a CORE-category error before parsing.
        if (!(source instanceof SqlNativeExecuteStatement))
            throw ExceptionFactory.create(ErrorCategory.CORE, "Expect a SqlNativeExecuteStatement.");

        SelectQuery query = SelectQuery.parse(((SqlNativeExecuteStatement) source).getSql());
        ResultProcessor plan = new ResultProcessor();
        plan.setConnection((BindOptions) connection);
        plan.setQuery(query);
        plan.setMode(1);
        plan.build();
        
        return plan.getPlan();
    }

}
