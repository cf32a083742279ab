/*
 * Runs a TRUNCATE statement: validate checks permissions and the truncate capability, and
 * fetchResult prepares and executes the request through the metadata connection.
 */
package ZenriRel;

public class TruncateQuery extends BaseStatement {
    @Override
    public Result fetchResult() throws Exception {
        RequestInfo reqInfo = new RequestInfo(target, settings, null, null);
        MetadataConnection2 conn = getConnection();

        // The prepared statement is stored in the inherited field.
        statement = conn.prepareStatement(reqInfo);
        return conn.executeQuery(statement, queryParameters, options);
    }

    @Override
    public void validate() throws Exception {
        super.validate();
        // Permission is required only when checks are enabled and a table is named.
        if (checkPermissions && target.getTable() != null)
        {
            requirePermission(1, "TRUNCATE");
        }
        // The capability check runs even when permission checks are off.
        if (!capabilities.supports("truncate"))
            throw StatementErrors.create(ErrorCategory.STMT, "The query cannot be executed: " + "[TRUNCATE]" + " is not supported.");
    }
}
