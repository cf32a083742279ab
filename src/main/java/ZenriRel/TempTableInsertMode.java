/*
 * Loads rows into a target table by way of a temporary table. transferRows holds the destination's
 * lock and runs three transactions in order. The first creates the temporary table. The second
 * inserts source rows into it, through a bulk copy if the destination offers one and a prepared
 * statement otherwise. The third moves the rows into the target, by copying or renaming, and drops
 * the temporary table. addBatchRow and flushBatchedRows share the pendingRows buffer while a bulk
 * copy is in use.
 */
package ZenriRel;

import java.sql.PreparedStatement;
import java.util.Vector;

class TempTableInsertMode extends BaseTableTransfer {
  /**
   * Rows queued by addBatchRow for the bulk copy path; created on first use and emptied by each
   * flush.
   */
  private Vector<Vector> pendingRows;
  
  public TempTableInsertMode(TransferMode mode, TransferContext context, int fetchSize) {
    super(mode, context, fetchSize);
  }
  
  @Override
  public IntRunBuffer transferRows(QueryResult sourceTable, ExpressionBuilder targetTable, ColumnDef[] columns, Integer[] columnIndexes, ExecutionOptions options) throws Exception {
    PreparedStatement stmt = null;
    // options.label, or a fixed default when empty, becomes the temporary name's suffix: target
    // "Orders" with label "stage" gives "Orders_stage", and with alias "dbo" gives
    // "dbo_Orders_stage".
    String tmpPrefix = options.label;
    if (Strings.isNullOrEmpty(tmpPrefix))
      tmpPrefix = "cdata_d_temp";
    IntRunBuffer result = null;
    ExpressionBuilder tmpTable = null;
    String tmpAlias;
    if (Strings.isNullOrEmpty(targetTable.getAlias())) {
      tmpAlias = targetTable.getValue() + "_" + tmpPrefix;
    } else {
      tmpAlias = targetTable.getAlias() + "_" + targetTable.getValue() + "_" + tmpPrefix;
    } 
    // The temporary table keeps the target's first two name parts and swaps the last for tmpAlias.
    tmpTable = SqlIdentifier.builderWithParts(targetTable.getName(), targetTable.getAlias(), tmpAlias).build();
    try {
      if (logger != null) {
        logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Begin to transfer rows into the table {0}.", new Object[] { targetTable.toSqlString('[', ']') });
      }
      // Holding the destination lock keeps the three phases from interleaving with other users of
      // the same lock; each phase saves the auto-commit setting first and restores it in finally.
      synchronized (destination.getLock()) {
        boolean createAutoCommit = destination.getAutoCommit();
        try {
          TransactionHelper.beginTransaction(destination, true, options.enabled, logger);
          // createTempTable may return a different builder, so tmpTable is reassigned before the
          // insert and move phases use it.
          tmpTable = createTempTable(targetTable, tmpTable, columns, true, options);
          TransactionHelper.commit(destination, true, options.enabled, logger);
        } catch (Exception ex) {
          TransactionHelper.rollback(destination, true, options.enabled, logger, ex);
          throw ex;
        } finally {
          TransactionHelper.restoreAutoCommit(destination, createAutoCommit);
        }
        stmt = prepareInsertStatement(tmpTable, columns, columnIndexes, options);
        // The timeout is clamped on a copy, so the caller's options keep their original value; a
        // timeout of -5 becomes 0.
        ExecutionOptions copy = options.copyOptions();
        if (copy.timeout < 0)
          copy.timeout = 0; 
        // A null bulk copy leaves addBatchRow and flushBatchedRows on the prepared statement path.
        bulkCopy = destination.createBulkCopy(options.maxWait, options.fetchSize);
        if (bulkCopy != null) {
          bulkCopy.setTable(tmpTable);
          bulkCopy.setColumns(TransactionHelper.selectColumns(columns, columnIndexes));
          if (logger != null)
            logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Use the BulkCopy mode to insert data to temporary table {0}", new Object[] { bulkCopy.getTableName() }); 
        } 
        boolean insertAutoCommit = destination.getAutoCommit();
        try {
          TransactionHelper.beginTransaction(destination, false, options.enabled, logger);
          try {
            // afterInsert runs in finally, so it follows beforeInsert even when insertRows throws.
            destination.beforeInsert(tmpTable, options);
            result = insertRows(stmt, sourceTable, columns, columnIndexes, copy);
          } finally {
            destination.afterInsert(tmpTable, options);
          }
          TransactionHelper.commit(destination, false, options.enabled, logger);
        } catch (Exception ex) {
          TransactionHelper.rollback(destination, true, options.enabled, logger, ex);
          throw ex;
        } finally {
          TransactionHelper.restoreAutoCommit(destination, insertAutoCommit);
        }
        if (logger != null) {
          logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the temporary table {1}", new Object[] { (result == null) ? "0" : (result.filledCount + ""), tmpTable
                .toSqlString('[', ']') });
        } 
        boolean moveAutoCommit = destination.getAutoCommit();
        try {
          TransactionHelper.beginTransaction(destination, true, options.enabled, logger);
          // The move uses the source's columns, not the columns argument.
          moveRowsToTarget(tmpTable, targetTable, sourceTable.getColumns(), options);
          if (logger != null)
            logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the table {1}.", new Object[] { (result == null) ? "0" : (result.filledCount + ""), targetTable
                  .toSqlString('[', ']') }); 
          if (tmpTable != null)
            try {
              // The existence check matters because moveRowsToTarget renames the temporary table
              // away when the target was missing.
              if (TransactionHelper.tableExists(destination, tmpTable))
                TransactionHelper.dropTable(destination, tmpTable); 
              if (logger != null)
                logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "The temporary table {0} is deleted.", new Object[] { tmpTable.toSqlString('[', ']') }); 
            } catch (Exception ex) {
              // A fixed copy of tmpTable is needed because the lambda cannot capture the
              // reassigned variable.
              ExpressionBuilder fTmpTable = tmpTable;
              // A failed drop is only logged, so the move still commits.
              if (logger != null)
                logger.log(2, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), () -> Strings.format("Unable to delete the temporary table: {0}. Error: {1}", true, new Object[] { fTmpTable.toSqlString('[', ']'), Strings.describe(ex) })); 
            }  
          TransactionHelper.commit(destination, true, options.enabled, logger);
        } catch (Exception ex) {
          TransactionHelper.rollback(destination, true, options.enabled, logger, ex);
          throw ex;
        } finally {
          TransactionHelper.restoreAutoCommit(destination, moveAutoCommit);
        }
      } 
    } catch (Exception ex) {
      // Any failure in a phase is logged here and rethrown; the statement is still closed in
      // finally.
      if (logger != null)
        logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), () -> "Unable to transfer rows. " + Strings.describe(ex)); 
      throw ex;
    } finally {
      if (stmt != null)
        stmt.close(); 
    } 
    // Callers always get a buffer; with no result it is a fresh IntRunBuffer.
    if (result == null)
      result = new IntRunBuffer(); 
    return result;
  }
  
  @Override
  protected String buildInsertStatement(ExpressionBuilder tmpTable, ColumnDef[] columns, Integer[] columnIndexes, ExecutionOptions options) throws Exception {
    CloneableList values = new CloneableList<>();
    // Columns mapped to -1 are skipped, but parameter names follow the array position, so indexes
    // [0,-1,2] give @p1 and @p3.
    for (int col = 0; col < columns.length; col++) {
      if (columnIndexes[col].intValue() != -1)
        values.add(new FieldExpression2(columns[columnIndexes[col].intValue()].getTypeName(), new FilterCriteria("@p" + (col + 1)))); 
    } 
    InsertOperation insert = new InsertOperation(null);
    insert.setTable(tmpTable);
    insert.setValues(values);
    return destination.toSql(insert);
  }
  
  @Override
  protected IntRunBuffer flushBatchedRows(PreparedStatement stmt) throws Exception {
    // With a bulk copy, queued rows go out as one result set and the returned count equals the
    // number of rows written; an empty queue returns a fresh buffer without touching filledCount.
    if (bulkCopy == null)
      return super.flushBatchedRows(stmt); 
    IntRunBuffer affectedRows = new IntRunBuffer();
    if (pendingRows != null && pendingRows.size() > 0) {
      Result result = new ResultSetBuilder((ConnectionContext)destination.provider, null).fromRows(bulkCopy.getColumns(), pendingRows).getResultSet();
      BulkCopySource rs = new BulkCopySource(result, destination.provider);
      bulkCopy.write(rs);
      affectedRows.filledCount = pendingRows.size();
      // Clearing after the write keeps the next flush from sending the same rows again.
      pendingRows.clear();
    } 
    return affectedRows;
  }
  
  @Override
  protected void addBatchRow(PreparedStatement stmt, Object[] args, int[] parameterIndexes) throws Exception {
    // The bulk copy path copies args into a Vector and does not use parameterIndexes.
    if (bulkCopy == null) {
      super.addBatchRow(stmt, args, parameterIndexes);
    } else {
      if (pendingRows == null)
        pendingRows = new Vector<Vector>(); 
      Vector<Object> row = new Vector();
      for (int i = 0; i < args.length; i++)
        row.add(args[i]); 
      pendingRows.add(row);
    } 
  }
  
  private ExpressionBuilder createTempTable(ExpressionBuilder targetTable, ExpressionBuilder tmpTable, ColumnDef[] columns, boolean dropIfExits, ExecutionOptions options) throws Exception {
    // Any leftover temporary table is dropped first; a failure to drop is only logged and creation
    // still goes ahead.
    if (dropIfExits)
      try {
        if (TransactionHelper.tableExists(destination, tmpTable))
          TransactionHelper.dropTable(destination, tmpTable); 
        if (logger != null)
          logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "The temporary table {0} was dropped.", new Object[] { tmpTable.toSqlString('[', ']') }); 
      } catch (Exception ex) {
        if (logger != null)
          logger.log(2, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Unable to drop the temporary table {0}.", new Object[] { tmpTable.toSqlString('[', ']') }); 
      }  
    // The table is built from the column definitions when the destination cannot copy an existing
    // table's layout, or when option flag 1 is both set and excluded; otherwise it is copied from
    // the target.
    if (!destination.supportsCreateLike() || (options.hasFlag(1) && options.hasExcludedFlag(1))) {
      TransactionHelper.createTable(destination, tmpTable, columns, "", null, options);
    } else {
      tmpTable = destination.createTempTableFrom(targetTable, tmpTable, true, options);
    } 
    if (logger != null)
      logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "The temporary table {0} was created.", new Object[] { tmpTable.toSqlString('[', ']') }); 
    return tmpTable;
  }
  
  private void moveRowsToTarget(ExpressionBuilder tmpTable, ExpressionBuilder targetTable, ColumnDef[] columns, ExecutionOptions options) throws Exception {
    FieldMetadata[] existingTableSchema;
    try {
      // Existence is judged by a non-empty column list, and a lookup error counts as "no table".
      existingTableSchema = destination.getColumns(targetTable.getName(), targetTable.getAlias(), targetTable.getValue(), (String) null);
    } catch (Exception ex) {
      existingTableSchema = null;
    } 
    boolean targetTableExits = (existingTableSchema != null && existingTableSchema.length > 0);
    // When flag 1 is both set and excluded, an existing target is dropped, so the rename branch
    // below replaces it.
    if (targetTableExits && 
      options.hasFlag(1) && options.hasExcludedFlag(1)) {
      TransactionHelper.dropTable(destination, targetTable);
      targetTableExits = false;
      if (logger != null)
        logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Drop table {0}", new Object[] { targetTable.toSqlString('[', ']') }); 
    } 
    if (targetTableExits) {
      // An existing target is truncated only when flag 2 and option 1 are both set, and it is
      // altered only with flag 1; its rows are then copied from the temporary table.
      if (options.hasFlag(2) && options.hasOption(1)) {
        TransactionHelper.truncateTable(destination, targetTable);
        if (logger != null)
          logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Truncate table {0}", new Object[] { targetTable.toSqlString('[', ']') }); 
      } 
      if (options.hasFlag(1))
        TransactionHelper.alterTable(destination, targetTable, columns, existingTableSchema, options); 
      if (logger != null)
        logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Ensure the schema for the table {0}", new Object[] { targetTable.toSqlString('[', ']') }); 
      TransactionHelper.copyRows(destination, tmpTable, targetTable);
      if (logger != null)
        logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Copy table rows from table {0} to {1}", new Object[] { tmpTable.toSqlString('[', ']'), targetTable
              .toSqlString('[', ']') }); 
    } else {
      // A missing target is replaced by renaming the temporary table, which leaves nothing for the
      // caller to drop.
      TransactionHelper.renameTable(destination, tmpTable, targetTable);
      if (logger != null)
        logger.log(5, LogCategory.DEFAULT.forSource(destination.getLogSource()).withPrefix("[Insert Temporary Table Mode]"), "Rename table {0} to {1}", new Object[] { tmpTable.toSqlString('[', ']'), targetTable.toSqlString('[', ']') }); 
    } 
  }
}
