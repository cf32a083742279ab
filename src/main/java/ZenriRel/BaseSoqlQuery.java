package ZenriRel;

/**
 * Abstract base class for SOQL query handling.
 */
abstract class BaseSoqlQuery {

    protected final Statement2 m_context;
    // Builds the SOQL statements.
    protected final SoqlBuilder m_builder;
    protected final String m_filterField;

    protected final boolean m_paged;

    protected final String m_objectName;

    /**
     * Constructs a new BaseSoqlQuery with the specified context and builder.
     *
     * @param context The SQL statement context.
     * @param builder The SOQL query builder.
     */
    public BaseSoqlQuery(Statement2 context, SoqlBuilder builder, String filterField, String objectName, boolean paged) {
        this.m_context = context;
        this.m_builder = builder;
        this.m_paged = paged;
        m_filterField = filterField;
        m_objectName = objectName;
    }

    /**
     * Retrieves the SOQL query from the request, preferring the one set on the queried table.
     *
     * @param request The API request.
     * @return The SOQL query string.
     * @throws ApiException3 If the query cannot be retrieved.
     */
    protected String getSoql(ApiRequest request) throws ApiException3 {
        // The "SOQL" property on the queried table, when non-empty, overrides the "SOQL" string in
        // the request.
        SelectQuery selectQuery = (SelectQuery) request.getObject("query");
        String builtQuery = request.getString("SOQL");

        if (!StringUtils.isNullOrEmpty(FieldLabelResolver.getProperty((TableReference) selectQuery.getSource().getTableReference(), "SOQL"))) {
            builtQuery = FieldLabelResolver.getProperty((TableReference) selectQuery.getSource().getTableReference(), "SOQL");
        }

        return builtQuery;
    }

    /**
     * Builds the SOQL query, considering paging and filter scope.
     *
     * @param request The API request.
     * @param entity  The entity.
     * @return The constructed SOQL query.
     * @throws ApiException3 If the query cannot be built.
     */
    protected String buildQuery(ApiRequest request, ConfigMap entity) throws ApiException3 {
        BindOptions options = (BindOptions) request.getObject("connection");
        String builtQuery = getSoql(request);
        String selectColumns = m_builder.getSelectList();

        // Explicit SOQL text is appended after a generated "SELECT <columns> FROM <object>" head
        // that carries the FilterScope option; without it the builder makes the whole query.
        if (!StringUtils.isNullOrEmpty(builtQuery)) {
            String filterScope = options.getOption("FilterScope");
            String finalQuery = SoqlBuilder.appendUsingScope("SELECT " + selectColumns + " FROM " + m_objectName, null, filterScope);
            finalQuery += " " + builtQuery;

            return finalQuery;
        } else {
            // A paged request takes both range bounds from "rows@next"; an empty value gives two
            // empty bounds.
            if (request.getObject("pageprovider") instanceof PagedQueryResult) {
                String rows = entity.get("rows@next");
                String[] ranges = splitRows(rows);
                return m_builder.buildScopedQuery(m_objectName, ranges[0], ranges[1]);
            } else {
                return m_builder.buildQuery(m_objectName);
            }
        }
    }

    /**
     * Checks if the query is valid by verifying the root node of the query tree.
     *
     * @param selectQuery The SELECT query to validate.
     * @return True if the query is valid, false otherwise.
     */
    protected boolean isValidQuery(SelectQuery selectQuery) {
        AbstractSourceObject rootNode = selectQuery.getRoot();

        // A query without a root node is invalid.
        if (rootNode == null)
            return false;

        return rootNode.isValid();
    }

    /**
     * Finds the event field in the root node of the request's query.
     *
     * @param request The API request.
     * @return The event field.
     * @throws ApiException3 If the query cannot be retrieved.
     */
    protected SqlIdentifier getQueryPlan(ApiRequest request) throws ApiException3 {
        SelectQuery selectQuery = (SelectQuery) request.getObject("query");
        return SoqlUtils.findEventField(selectQuery.getRoot());
    }

    /**
     * Splits the rows parameter into two parts, skipping its 11-character prefix.
     *
     * @param rows The rows parameter, possibly null or empty.
     * @return An array of two elements; both empty if no rows parameter is given.
     */
    private String[] splitRows(String rows) {
        String[] rowRanges = new String[2];

        // Both parts are set to "" so the caller can always read index 0 and 1.
        if (StringUtils.isNullOrEmpty(rows)) {
            rowRanges[0] = "";
            rowRanges[1] = "";
        } else {
            // A non-empty value must be at least 11 characters long, and the remainder must split
            // on ":" into at least two parts, because both are read by the caller.
            rows = rows.substring(11);
            rowRanges = StringUtils.split(rows, ":");
        }

        return rowRanges;
    }
}
