package ZenriRel;

import java.sql.PreparedStatement;

class PreparedQueryStatement extends StatementBase {

  public PreparedQueryStatement(ConnectionInfo connection, QueryOptions options, int mode) {
    super(connection, options, mode);
  }

  @Override
  public IntRunBuffer executeQuery(Result result, SqlIdentifier tableName, FieldMetadata[] fields, Integer[] indexes, ExecutionOptions execOptions) throws Exception {
    IntRunBuffer resultSet = null;

    PreparedStatement stmt = null;
    try {
      synchronized (sqlDialect.getLock()) {
        stmt = prepareStatement(tableName, fields, indexes, execOptions);

        ExecutionOptions options = execOptions.copyOptions();

        if (options.timeout < 0) {
          options.timeout = 0;
        }

        boolean f = sqlDialect.isActive();
        try {
          ExecutionHooks.begin(sqlDialect, false, execOptions.enabled, connection);

          try {
            sqlDialect.bind(tableName, execOptions);

            resultSet = fetchResult(stmt, result, fields, indexes, options);
          } finally {
            sqlDialect.unbind(tableName, execOptions);
          }

          ExecutionHooks.complete(sqlDialect, false, execOptions.enabled, connection);
        } catch (Exception e) {
          ExecutionHooks.fail(sqlDialect, true, execOptions.enabled, connection, e);
          throw e;
        } finally {
          ExecutionHooks.restore(sqlDialect, f);
        }
      }
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    if (resultSet == null) {
      resultSet = new IntRunBuffer();
    }

    return resultSet;
  }

  @Override
  protected String buildWhereClause(SqlIdentifier tableName, FieldMetadata[] fields, Integer[] indexes, ExecutionOptions options) throws Exception {
    Expression end = null;

    for (int i = 0; i < fields.length; i++) {
      if (indexes[i].intValue() == -1) {
        continue;
      }

      FieldExpression2 col = new FieldExpression2(fields[indexes[i].intValue()].getTypeName());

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

      FilterCriteria value = new FilterCriteria(FieldRef.BOOLEAN, Strings.asText(sqlDialect.format(Boolean.valueOf(true), 16, 0)));

      cols.add(new FieldExpression2("_cdatasync_deleted", value));
      stmt.setColumns(cols);
      stmt.setWhere(end);

      return sqlDialect.render(stmt);
    } else {
      DeleteStatement stmt = new DeleteStatement(null);
      stmt.setTable(tableName);
      stmt.setWhere(end);

      return sqlDialect.render(stmt);
    }
  }

}
