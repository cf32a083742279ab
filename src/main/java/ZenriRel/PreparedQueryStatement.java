/*
 * Removes or soft-deletes destination rows in one transaction. buildInsertStatement produces a
 * DELETE, or with the "SoftDelete" prefix an UPDATE that sets _cdatasync_deleted, and its WHERE
 * matches each mapped column to a positional parameter. transferRows prepares a statement and runs
 * insertRows with it under the destination's lock, closing the statement afterwards.
 */
package ZenriRel;

import java.sql.PreparedStatement;

class PreparedQueryStatement extends BaseTableTransfer {

  public PreparedQueryStatement(TransferMode mode, TransferContext context, int batchSize) {
    super(mode, context, batchSize);
  }

  @Override
  public IntRunBuffer transferRows(QueryResult result, ExpressionBuilder tableName, ColumnDef[] fields, Integer[] indexes, ExecutionOptions execOptions) throws Exception {
    IntRunBuffer resultSet = null;

    PreparedStatement stmt = null;
    try {
      synchronized (destination.getLock()) {
        stmt = prepareInsertStatement(tableName, fields, indexes, execOptions);

        ExecutionOptions options = execOptions.copyOptions();

        // A negative timeout is clamped to 0 on the options from copyOptions, which are the ones
        // insertRows receives.
        if (options.timeout < 0) {
          options.timeout = 0;
        }

        // The auto-commit setting is saved first and restored in the finally block after either
        // commit or rollback.
        boolean f = destination.getAutoCommit();
        try {
          TransactionHelper.beginTransaction(destination, false, execOptions.enabled, logger);

          try {
            destination.beforeInsert(tableName, execOptions);

            resultSet = insertRows(stmt, result, fields, indexes, options);
          } finally {
            // afterInsert runs even when insertRows throws, before the rollback.
            destination.afterInsert(tableName, execOptions);
          }

          TransactionHelper.commit(destination, false, execOptions.enabled, logger);
        } catch (Exception e) {
          // Any exception from begin through commit rolls back and is rethrown.
          TransactionHelper.rollback(destination, true, execOptions.enabled, logger, e);
          throw e;
        } finally {
          TransactionHelper.restoreAutoCommit(destination, f);
        }
      }
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    // An empty buffer replaces a null result, so the method never returns null.
    if (resultSet == null) {
      resultSet = new IntRunBuffer();
    }

    return resultSet;
  }

  @Override
  protected String buildInsertStatement(ExpressionBuilder tableName, ColumnDef[] fields, Integer[] indexes, ExecutionOptions options) throws Exception {
    Expression end = null;

    for (int i = 0; i < fields.length; i++) {
      if (indexes[i].intValue() == -1) {
        continue;
      }

      FieldExpression2 col = new FieldExpression2(fields[indexes[i].intValue()].getTypeName());

      // Parameters are numbered by field position, so skipped fields leave gaps: indexes {0, -1,
      // 2} give @p1 and @p3, joined with AND.
      FilterCriteria param = new FilterCriteria("@p" + (i + 1));

      if (end == null) {
        end = new EqualityCondition(col, FilterOperator.EQUAL, param);
      } else {
        end = new CompoundCriterion(end, LogicalOp.And, new EqualityCondition(col, FilterOperator.EQUAL, param));
      }
    }

    // soft delete marks the row as deleted instead of removing it
    if (Strings.namesEqual(options.prefix, "SoftDelete")) {
      UpdateStatement stmt = new UpdateStatement(null);
      stmt.setTable(tableName);
      CloneableList cols = new CloneableList();

      // The true value is formatted by the destination, so the literal follows its format.
      FilterCriteria value = new FilterCriteria(FieldRef.BOOLEAN, Strings.asText(destination.format(Boolean.valueOf(true), 16, 0)));

      cols.add(new FieldExpression2("_cdatasync_deleted", value));
      stmt.setColumns(cols);
      stmt.setWhere(end);

      return destination.toSql(stmt);
    } else {
      DeleteStatement stmt = new DeleteStatement(null);
      stmt.setTable(tableName);
      stmt.setWhere(end);

      return destination.toSql(stmt);
    }
  }

}
