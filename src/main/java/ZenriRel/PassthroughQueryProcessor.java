/*
 * Turns a passthrough SOQL request into result metadata and an execution callback. It parses the
 * query and describes its projected columns. On the first page it emits one schema row per column,
 * and it records column positions, aggregate names and table bindings into the config map. Unless
 * only the schema was requested, it stores the parameter-bound query text and picks a callback for
 * either a fresh query or a continuation from a query locator.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashSet;

// Used for ApiPassthrough mode
class PassthroughQueryProcessor implements StatementFactory
{

    /**
     * {@inheritDoc}
     */
    @Override
    public ResolutionResult createStatement(ApiRequest request, PropertyMap config, RequestOptions context) throws ApiException3 
    {
        SelectQuery sq = (SelectQuery) request.get("query");
        String queryLocator = request.getString("rows@next");
        boolean schemaOnly = QueryBehavior.parseFlag((Integer)request.get("behavior"));
        String soql = sq.getQueryString();
        // An empty rows@next locator means no page has been fetched yet, so schema rows must be
        // emitted.
        boolean firstCall = Strings.isEmpty(queryLocator);
        SoqlQueryParser soqLParser = new SoqlQueryParser();
        SoqlSelect baseQuery = soqLParser.parseQuery(soql);
        ConnectionContext connection = (ConnectionContext) request.get("connection");
        ArrayList<ColumnRef> projectedColumns = null;
        Logger queryLogger = connection.getLogger();
        if (queryLogger != null) {
            queryLogger.log(2, LogCategory.QUERY, "Extracted projection from input SOQL.");
            queryLogger.log(2, LogCategory.QUERY, "Input: " + soql);
            queryLogger.log(2, LogCategory.QUERY, "Output: " + baseQuery.toString());
        }
        // Columns are described from the parsed query, which was built from the text before
        // parameters are bound below.
        projectedColumns = soqLParser.describeColumns(baseQuery, new ConnectionMetadataProvider(connection));
        soql = soqLParser.bindParameters(soql, baseQuery, (ParameterList) request.get("parameters"), connection);
        boolean useQueryAll = soqLParser.isQueryAll(baseQuery);
        boolean isComplexSelect = baseQuery.hasComplexFrom();

        // edge case for "select count () from"
        if (projectedColumns.size() == 1 && projectedColumns.get(0).isCount()) {
            // A lone count projection gets a single fixed schema row of type long, and none of the
            // per-column config entries below.
            config.put("passthroughbasiccount", "true");
            request.set("@isschema", "true");
            request.set("ColumnName", "COUNT");
            request.set("DataTypeName", "long");
            request.endRow();
        }
        else {
            int colIndex = 0;
            // Tracks tables already added to passthroughpmbindings so each table name is listed
            // once; for example, three columns from Account add one binding.
            HashSet<String> pmTables = new HashSet<String>();
            for (ColumnRef col : projectedColumns) {
                if (firstCall) {
                    request.set("@isschema", "true");
                    request.set("ColumnName", col.name);
                    request.set("DataTypeName", col.alias);
                    if (col.column != null) {
                        if (!isComplexSelect) {
                            request.set("IsKey", col.column.isFilterable() ? "true" : "false");
                            request.set("IsDBGenerated", col.column.isNillable() ? "true" : "false");
                        }
                        if (!Strings.isEmpty(col.column.getRelatedName())) {
                            request.set("Description", col.column.getRelatedName());
                        }
                        request.set("NumericPrecision", Strings.intToString(col.column.getPrecision()));            
                        request.set("NumericScale", Strings.intToString(col.column.getDisplaySize()));
                        request.set("ColumnSize", Strings.intToString(col.column.getMaxLength()));
                    }
                    request.endRow();
                }

                if (col.schemaName != null) {
                    config.add("aggregateresultname", col.schemaName + "=" + col.name);
                }

                if (col.tableName != null) {
                    if (!pmTables.contains(col.tableName)) {
                        config.add("passthroughpmbindings", col.tableName);
                        pmTables.add(col.tableName);
                    }
                }

                // Stored with the column's zero-based position in the projection, counting every
                // column, including those without metadata.
                config.putAt("passthroughoutputcols", col.name, colIndex++);
            }
        }

        // Schema-only requests stop here, after the schema rows and config entries have been
        // produced.
        if (schemaOnly) {
            return ResolutionResult.empty();
        }

        if (useQueryAll) {
            config.put("ArchiveMode", "true");
        }
        config.put("query", soql);
        config.put("batchsize", "2000");
        config.put("passthroughquery", "true");

        Callback callback;
        // A fresh-query callback is used when the page provider is a PagedQueryResult or no
        // locator exists. Otherwise the stored locator drives a query-more continuation.
        if (request.get("pageprovider") instanceof PagedQueryResult || Strings.isEmpty(queryLocator)) {
            callback = new ResultPageCallback(context);
        }
        else {
            config.put("querylocator", queryLocator);
            callback = new QueryMoreAction(context);
        }
        return ResolutionResult.of(callback, null, false, null);
    }
}
