package ZenriRel;

import java.sql.PreparedStatement;
import java.util.Vector;

class TempTableInsertMode extends TableInsertMode {
  private Vector<Vector> pendingRows;
  
  public TempTableInsertMode(DbConnection connection, TableReference table, int connId) {
    super(connection, table, connId);
  }
  
  @Override
  public IntRunBuffer insertViaTempTable(Result sourceTable, SqlIdentifier targetTable, FieldMetadata[] columns, Integer[] columnIndexes, ExecutionOptions options) throws Exception {
    PreparedStatement stmt = null;
    String tmpPrefix = options.label;
    if (Strings.isNullOrEmpty(tmpPrefix))
      tmpPrefix = "cdata_d_temp";
    IntRunBuffer result = null;
    SqlIdentifier tmpTable = null;
    String tmpAlias;
    if (Strings.isNullOrEmpty(targetTable.getAlias())) {
      tmpAlias = targetTable.getValue() + "_" + tmpPrefix;
    } else {
      tmpAlias = targetTable.getAlias() + "_" + targetTable.getValue() + "_" + tmpPrefix;
    } 
    tmpTable = SqlIdentifier.builderWithParts(targetTable.getName(), targetTable.getAlias(), tmpAlias).build();
    try {
      if (logger != null) {
        logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Begin to transfer rows into the table {0}.", new Object[] { targetTable.toSqlString('[', ']') });
      }
      synchronized (connection.getLock()) {
        boolean createAutoCommit = connection.getAutoCommit();
        try {
          TableOperations.beginTransaction(connection, true, options.commitMode, logger);
          tmpTable = createTempTable(targetTable, tmpTable, columns, true, options);
          TableOperations.commitTransaction(connection, true, options.commitMode, logger);
        } catch (Exception ex) {
          TableOperations.rollbackTransaction(connection, true, options.commitMode, logger, ex);
          throw ex;
        } finally {
          TableOperations.restoreAutoCommit(connection, createAutoCommit);
        }
        stmt = prepareInsert(tmpTable, columns, columnIndexes, options);
        ExecutionOptions copy = options.copyOptions();
        if (copy.timeout < 0)
          copy.timeout = 0; 
        bulkCopy = connection.createBulkCopy(options.maxWait, options.fetchSize);
        if (bulkCopy != null) {
          bulkCopy.setDestinationTable(tmpTable);
          bulkCopy.setColumnMappings(TableOperations.mapColumns(columns, columnIndexes));
          if (logger != null)
            logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Use the BulkCopy mode to insert data to temporary table {0}", new Object[] { bulkCopy.getDestinationName() }); 
        } 
        boolean insertAutoCommit = connection.getAutoCommit();
        try {
          TableOperations.beginTransaction(connection, false, options.commitMode, logger);
          try {
            connection.beginBulkInsert(tmpTable, options);
            result = insertRows(stmt, sourceTable, columns, columnIndexes, copy);
          } finally {
            connection.endBulkInsert(tmpTable, options);
          }
          TableOperations.commitTransaction(connection, false, options.commitMode, logger);
        } catch (Exception ex) {
          TableOperations.rollbackTransaction(connection, true, options.commitMode, logger, ex);
          throw ex;
        } finally {
          TableOperations.restoreAutoCommit(connection, insertAutoCommit);
        }
        if (logger != null) {
          logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the temporary table {1}", new Object[] { (result == null) ? "0" : (result.filledCount + ""), tmpTable
                .toSqlString('[', ']') });
        } 
        boolean moveAutoCommit = connection.getAutoCommit();
        try {
          TableOperations.beginTransaction(connection, true, options.commitMode, logger);
          moveRowsToTarget(tmpTable, targetTable, sourceTable.getColumns(), options);
          if (logger != null)
            logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the table {1}.", new Object[] { (result == null) ? "0" : (result.filledCount + ""), targetTable
                  .toSqlString('[', ']') }); 
          if (tmpTable != null)
            try {
              if (TableOperations.tableExists((MetadataConnection2)connection, tmpTable))
                TableOperations.dropTable(connection, tmpTable); 
              if (logger != null)
                logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "The temporary table {0} is deleted.", new Object[] { tmpTable.toSqlString('[', ']') }); 
            } catch (Exception ex) {
              SqlIdentifier fTmpTable = tmpTable;
              if (logger != null)
                logger.logDeferred(2, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), () -> Strings.format("Unable to delete the temporary table: {0}. Error: {1}", true, new Object[] { fTmpTable.toSqlString('[', ']'), Strings.describe(ex) })); 
            }  
          TableOperations.commitTransaction(connection, true, options.commitMode, logger);
        } catch (Exception ex) {
          TableOperations.rollbackTransaction(connection, true, options.commitMode, logger, ex);
          throw ex;
        } finally {
          TableOperations.restoreAutoCommit(connection, moveAutoCommit);
        }
      } 
    } catch (Exception ex) {
      if (logger != null)
        logger.logDeferred(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), () -> "Unable to transfer rows. " + Strings.describe(ex)); 
      throw ex;
    } finally {
      if (stmt != null)
        stmt.close(); 
    } 
    if (result == null)
      result = new IntRunBuffer(); 
    return result;
  }
  
  @Override
  protected String buildInsertSql(SqlIdentifier tmpTable, FieldMetadata[] columns, Integer[] columnIndexes, ExecutionOptions options) throws Exception {
    CloneableList values = new CloneableList<>();
    for (int col = 0; col < columns.length; col++) {
      if (columnIndexes[col].intValue() != -1)
        values.add(new FieldExpression2(columns[columnIndexes[col].intValue()].getTypeName(), new FilterCriteria("@p" + (col + 1)))); 
    } 
    InsertOperation insert = new InsertOperation(null);
    insert.setTable(tmpTable);
    insert.setValues(values);
    return connection.generateSql(insert);
  }
  
  @Override
  protected IntRunBuffer flushPendingRows(PreparedStatement stmt) throws Exception {
    if (bulkCopy == null)
      return super.flushPendingRows(stmt); 
    IntRunBuffer affectedRows = new IntRunBuffer();
    if (pendingRows != null && pendingRows.size() > 0) {
      Result result = new ResultSetBuilder((ProviderContext)connection.context, null).withRows(bulkCopy.getColumns(), pendingRows).build();
      ResultDataReader rs = new ResultDataReader(result, connection.context);
      bulkCopy.writeToServer(rs);
      affectedRows.filledCount = pendingRows.size();
      pendingRows.clear();
    } 
    return affectedRows;
  }
  
  @Override
  protected void addPendingRow(PreparedStatement stmt, Object[] args, int[] parameterIndexes) throws Exception {
    if (bulkCopy == null) {
      super.addPendingRow(stmt, args, parameterIndexes);
    } else {
      if (pendingRows == null)
        pendingRows = new Vector<Vector>(); 
      Vector<Object> row = new Vector();
      for (int i = 0; i < args.length; i++)
        row.add(args[i]); 
      pendingRows.add(row);
    } 
  }
  
  private SqlIdentifier createTempTable(SqlIdentifier targetTable, SqlIdentifier tmpTable, FieldMetadata[] columns, boolean dropIfExits, ExecutionOptions options) throws Exception {
    if (dropIfExits)
      try {
        if (TableOperations.tableExists((MetadataConnection2)connection, tmpTable))
          TableOperations.dropTable(connection, tmpTable); 
        if (logger != null)
          logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "The temporary table {0} was dropped.", new Object[] { tmpTable.toSqlString('[', ']') }); 
      } catch (Exception ex) {
        if (logger != null)
          logger.log(2, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Unable to drop the temporary table {0}.", new Object[] { tmpTable.toSqlString('[', ']') }); 
      }  
    if (!schemaBuilder.features.supportsCreateLike || (options.hasFlag(1) && options.hasExcludedFlag(1))) {
      schemaBuilder.createTable(tmpTable, columns, options);
    } else {
      tmpTable = connection.createTableLike(targetTable, tmpTable, true, options);
    } 
    if (logger != null)
      logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "The temporary table {0} was created.", new Object[] { tmpTable.toSqlString('[', ']') }); 
    return tmpTable;
  }
  
  private void moveRowsToTarget(SqlIdentifier tmpTable, SqlIdentifier targetTable, FieldMetadata[] columns, ExecutionOptions options) throws Exception {
    FieldMetadata[] existingTableSchema;
    try {
      existingTableSchema = connection.getColumns(targetTable.getName(), targetTable.getAlias(), targetTable.getValue(), (String) null);
    } catch (Exception ex) {
      existingTableSchema = null;
    } 
    boolean targetTableExits = (existingTableSchema != null && existingTableSchema.length > 0);
    if (targetTableExits && 
      options.hasFlag(1) && options.hasExcludedFlag(1)) {
      TableOperations.dropTable(connection, targetTable);
      targetTableExits = false;
      if (logger != null)
        logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Drop table {0}", new Object[] { targetTable.toSqlString('[', ']') }); 
    } 
    if (targetTableExits) {
      if (options.hasFlag(2) && options.hasOption(1)) {
        TableOperations.truncateTable(connection, targetTable);
        if (logger != null)
          logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Truncate table {0}", new Object[] { targetTable.toSqlString('[', ']') }); 
      } 
      if (options.hasFlag(1))
        schemaBuilder.alterTable(targetTable, columns, existingTableSchema, options); 
      if (logger != null)
        logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Ensure the schema for the table {0}", new Object[] { targetTable.toSqlString('[', ']') }); 
      TableOperations.copyRows(connection, tmpTable, targetTable);
      if (logger != null)
        logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Copy table rows from table {0} to {1}", new Object[] { tmpTable.toSqlString('[', ']'), targetTable
              .toSqlString('[', ']') }); 
    } else {
      TableOperations.renameTable(connection, tmpTable, targetTable);
      if (logger != null)
        logger.log(5, LogCategory.DEFAULT.forSource(connection.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Rename table {0} to {1}", new Object[] { tmpTable.toSqlString('[', ']'), targetTable.toSqlString('[', ']') }); 
    } 
  }
}
