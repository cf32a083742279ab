/*
 * Copies rows into a destination table by staging them in a temporary table. It names and creates
 * the staging table, inserts the source rows into it, merges them into the destination when any
 * were inserted, and drops the staging table in every case. The create, insert, merge and drop
 * steps each run in their own transaction, and the destination's auto-commit setting is restored
 * after each. When the destination supplies a bulk copy, addBatchRow buffers rows and
 * flushBatchedRows writes them in one pass; otherwise the base class batches a prepared statement.
 */
package ZenriRel;

import java.sql.PreparedStatement;
import java.util.Vector;

class TempTableTransfer extends BaseTableTransfer {
	// Rows buffered for the bulk copy mode, one Vector per row
	private Vector<Vector> bufferedRows;

	public TempTableTransfer(TransferMode transferMode, TransferContext context, int fetchSize) {
		super(transferMode, context, fetchSize);
	}

	@Override
	public IntRunBuffer transferRows(QueryResult sourceRows, ExpressionBuilder destTable, ColumnDef[] columns, Integer[] mappedIndexes, ExecutionOptions options) throws Exception {
		// Kept null until created so the finally block can tell what to drop or close.
		IntRunBuffer rows = null;
		PreparedStatement insertStatement = null;
		ExpressionBuilder tempTable = null;

		try {
			if (this.logger != null) {
				this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "Begin to transfer rows into the table {0}.", destTable.toSqlString('[', ']'));
			}

			// The destination lock is held across naming, creation, insert and merge, so transfers
			// on one destination do not interleave these steps.
			synchronized (this.destination.getLock()) {
				String tempTableName = options.label;
				if (StringUtils.isNullOrEmpty(tempTableName)) {
					// Without a label the default suffix is used, so unlabelled transfers into the
					// same table and alias build the same staging name.
					tempTableName = "cdata_d_temp";
				}
				String tempTableNameString;
				// Example: table Orders with label stage gives Orders_stage, and with alias s
				// gives s_Orders_stage.
				if (StringUtils.isNullOrEmpty(destTable.getAlias())) {
					tempTableNameString = destTable.getValue() + "_" + tempTableName;
				} else {
					tempTableNameString = destTable.getAlias() + "_" + destTable.getValue() + "_" + tempTableName;
				}

				tempTable = ExpressionBuilder.builderWithParts(destTable.getName(), destTable.getAlias(), tempTableNameString).build();
				// Lets the destination turn the built name into its own table name.
				tempTable = this.destination.resolveTableName(tempTable, true);
				// With options.locked, the staging table is built from the source's columns and
				// filled with an identity column mapping. Otherwise it copies the destination
				// table's layout and uses the caller's columns and mappedIndexes.
				if (options.locked) {
					ColumnDef[] sourceNoRowCntColumns = TransactionHelper.getColumns(sourceRows.getColumns(), this.destination);
					boolean lockedOriginal = this.destination.getAutoCommit();

					try {
						TransactionHelper.beginTransaction(this.destination, true, options.enabled, this.logger);
						// createTempTable drops any leftover table of the same name first.
						tempTable = this.createTempTable(tempTable, sourceNoRowCntColumns, options);
						TransactionHelper.commit(this.destination, true, options.enabled, this.logger);
					} catch (Exception createError) {
						TransactionHelper.rollback(this.destination, true, options.enabled, this.logger, createError);
						throw createError;
					} finally {
						TransactionHelper.restoreAutoCommit(this.destination, lockedOriginal);
					}

					if (this.logger != null) {
						this.logger.log(2, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "The temporary table {0} was created by source metadata. ", tempTable.toSqlString('[', ']'));
					}

					// Source columns map one to one, so buildIndexArray supplies 0, 1, 2 and so
					// on.
					insertStatement = this.prepareInsertStatement(tempTable, sourceNoRowCntColumns, this.buildIndexArray(sourceNoRowCntColumns), options);
					ExecutionOptions insertOptions = options.copyOptions();
					// A negative timeout falls back to fetchSize times 500; a fetch size of 100
					// gives 50000.
					if (insertOptions.timeout < 0) {
						insertOptions.timeout = insertOptions.fetchSize * 500;
					}
					// A null bulk copy leaves inserts to the prepared statement batches of the
					// base class.
					this.bulkCopy = this.destination.createBulkCopy(options.maxWait, options.fetchSize);

					if (this.bulkCopy != null) {
						this.bulkCopy.setTable(tempTable);
						this.bulkCopy.setColumns(sourceNoRowCntColumns);
						if (this.logger != null) {
							this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "Use the BulkCopy mode to insert data to temporary table {0}", this.bulkCopy.getTableName());
						}
					}

					// Read again because the create step restored auto-commit before this
					// transaction starts.
					lockedOriginal = this.destination.getAutoCommit();

					try {
						TransactionHelper.beginTransaction(this.destination, false, options.enabled, this.logger);

						try {
							this.destination.beforeInsert(tempTable, options);
							rows = this.insertRows(insertStatement, sourceRows, sourceNoRowCntColumns, this.buildIndexArray(sourceNoRowCntColumns), insertOptions);
						} finally {
							// afterInsert runs even when the insert throws, before the rollback.
							this.destination.afterInsert(tempTable, options);
						}

						TransactionHelper.commit(this.destination, false, options.enabled, this.logger);
					} catch (Exception insertError) {
						TransactionHelper.rollback(this.destination, false, options.enabled, this.logger, insertError);
						throw insertError;
					} finally {
						TransactionHelper.restoreAutoCommit(this.destination, lockedOriginal);
					}
				} else {
					boolean lockedOriginal = this.destination.getAutoCommit();

					try {
						TransactionHelper.beginTransaction(this.destination, true, options.enabled, this.logger);
						// In this branch the destination creates the staging table from
						// destTable's definition.
						tempTable = this.destination.createTempTableFrom(destTable, tempTable, true, options);
						TransactionHelper.commit(this.destination, true, options.enabled, this.logger);
					} catch (Exception createError) {
						TransactionHelper.rollback(this.destination, true, options.enabled, this.logger, createError);
						throw createError;
					} finally {
						TransactionHelper.restoreAutoCommit(this.destination, lockedOriginal);
					}

					if (this.logger != null) {
						this.logger.log(2, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "The temporary table {0} was created by destination metadata. ", tempTable.toSqlString('[', ']'));
					}

					insertStatement = this.prepareInsertStatement(tempTable, columns, mappedIndexes, options);
					ExecutionOptions insertOptions = options.copyOptions();
					if (insertOptions.timeout < 0) {
						insertOptions.timeout = insertOptions.fetchSize * 500;
					}
					this.bulkCopy = this.destination.createBulkCopy(options.maxWait, options.fetchSize);

					if (this.bulkCopy != null) {
						this.bulkCopy.setTable(tempTable);
						// Bulk copy columns are the caller's columns picked through mappedIndexes.
						this.bulkCopy.setColumns(TransactionHelper.selectColumns(columns, mappedIndexes));
						if (this.logger != null) {
							this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "Use the BulkCopy mode to insert data to temporary table {0}", this.bulkCopy.getTableName());
						}
					}

					lockedOriginal = this.destination.getAutoCommit();

					try {
						TransactionHelper.beginTransaction(this.destination, false, options.enabled, this.logger);

						try {
							this.destination.beforeInsert(tempTable, options);
							rows = this.insertRows(insertStatement, sourceRows, columns, mappedIndexes, insertOptions);
						} finally {
							this.destination.afterInsert(tempTable, options);
						}

						TransactionHelper.commit(this.destination, false, options.enabled, this.logger);
					} catch (Exception insertError) {
						TransactionHelper.rollback(this.destination, false, options.enabled, this.logger, insertError);
						throw insertError;
					} finally {
						TransactionHelper.restoreAutoCommit(this.destination, lockedOriginal);
					}
				}

				if (this.logger != null) {
					this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "{0} row(s) is inserted into the temporary table {1}", rows == null ? "0" : rows.filledCount+"", tempTable.toSqlString('[', ']'));
				}

				// The merge is skipped when no row reached the staging table.
				if (rows != null && rows.filledCount > 0) {
					boolean isMergeRequired = this.isMergeRequired(options);
					boolean lockedOriginal = this.destination.getAutoCommit();

					try {
						// The merge transaction flag comes from isMergeRequired, which is false in
						// this class.
						TransactionHelper.beginTransaction(this.destination, isMergeRequired, options.enabled, this.logger);
						this.mergeTable(tempTable, destTable, options);
						TransactionHelper.commit(this.destination, isMergeRequired, options.enabled, this.logger);
					} catch (Exception mergeError) {
						TransactionHelper.rollback(this.destination, isMergeRequired, options.enabled, this.logger, mergeError);
						throw mergeError;
					} finally {
						TransactionHelper.restoreAutoCommit(this.destination, lockedOriginal);
					}

					if (this.logger != null) {
						this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "Merge rows from table {0} to {1}", tempTable.toSqlString('[', ']'), destTable.toSqlString('[', ']'));
					}
				} else if (this.logger != null) {
					this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "No changes found in source table. Skip merging rows.");
				}
			}

			// Reports the rows placed in staging, or 0 when none were.
			if (this.logger != null) {
				this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "{0} row(s) is inserted/updated into the table {1}.", rows == null ? "0" : rows.filledCount+"", destTable.toSqlString('[', ']'));
			}
		} catch (Exception error) {
			if (this.logger != null) {
				// The message is built lazily through a supplier, and the error is rethrown after
				// logging.
				this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), () -> {
					return "Unable to transfer rows. " + StringUtils.getErrorMessage(error);
				});
			}

			throw error;
		} finally {
			// tempTable is set as soon as the name is built, so a drop is attempted even when
			// creation failed.
			if (tempTable != null) {
				try {
					boolean isExternalTransaction = this.destination.getAutoCommit();

					try {
						TransactionHelper.beginTransaction(this.destination, true, options.enabled, this.logger);
						TransactionHelper.dropTable(this.destination, tempTable);
						TransactionHelper.commit(this.destination, true, options.enabled, this.logger);
					} catch (Exception dropError) {
						TransactionHelper.rollback(this.destination, true, options.enabled, this.logger, dropError);
						throw dropError;
					} finally {
						TransactionHelper.restoreAutoCommit(this.destination, isExternalTransaction);
					}

					if (this.logger != null) {
						this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "The temporary table {0} is deleted.", tempTable.toSqlString('[', ']'));
					}
				} catch (Exception deleteError) {
					// A drop failure is only logged, so it cannot replace the transfer's own
					// result or error. The local copy is needed because the lambda can only
					// capture an effectively final variable.
					ExpressionBuilder deletedTable = tempTable;
					if (this.logger != null) {
						this.logger.log(2, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), () -> {
							return StringUtils.format("Unable to delete the temporary table: {0}. Error: {1}", true, new Object[]{deletedTable.toSqlString('[', ']'), StringUtils.getErrorMessage(deleteError)});
						});
					}
				}
			}

			if (insertStatement != null) {
				// The prepared statement is closed last, after the staging table is dropped.
				insertStatement.close();
			}
		}

		// Callers always get a buffer, empty when nothing was inserted.
		if (rows == null) {
			rows = new IntRunBuffer();
		}

		return rows;
	}

	@Override
	protected String buildInsertStatement(ExpressionBuilder table, ColumnDef[] columns, Integer[] mappedIndexes, ExecutionOptions options) throws Exception {
		ExpressionList valueList = new ExpressionList();

		// mappedIndexes must hold at least columns.length entries. Placeholders are numbered by
		// position, so an unmapped column leaves a gap: mappedIndexes {2, -1, 0} gives @p1 typed
		// from columns[2] and @p3 from columns[0], with no @p2.
		for(int i = 0; i < columns.length; ++i) {
			if (mappedIndexes[i] != -1) {
				valueList.add(new FieldRef(columns[mappedIndexes[i]].getTypeName(), new LiteralExpression("@p" + (i + 1))));
			}
		}

		InsertOperation insert = new InsertOperation(null);
		insert.setTable(table);
		insert.setValues(valueList);
		return this.destination.toSql(insert);
	}

	@Override
	protected IntRunBuffer flushBatchedRows(PreparedStatement insertStatement) throws Exception {
		// Without bulk copy the base class flushes the prepared statement batch.
		if (this.bulkCopy == null) {
			return super.flushBatchedRows(insertStatement);
		} else {
			IntRunBuffer rows = new IntRunBuffer();
			// Buffered rows are wrapped as a result set over the bulk copy's columns and written
			// at once. filledCount becomes the number of buffered rows, and the buffer is cleared
			// for the next batch.
			if (this.bufferedRows != null && this.bufferedRows.size() > 0) {
				ResultSetBuilder e = new ResultSetBuilder((ConnectionContext) this.destination.provider, null);
				Result result = e.fromRows(this.bulkCopy.getColumns(), this.bufferedRows).getResultSet();
				BulkCopySource countResult = new BulkCopySource(result, this.destination.provider);
				this.bulkCopy.write(countResult);
				rows.filledCount = this.bufferedRows.size();
				this.bufferedRows.clear();
			}

			return rows;
		}
	}

	@Override
	protected void addBatchRow(PreparedStatement insertStatement, Object[] row, int[] columnTypes) throws Exception {
		if (this.bulkCopy == null) {
			super.addBatchRow(insertStatement, row, columnTypes);
		} else {
			// In bulk copy mode the row is copied into its own Vector and held until the next
			// flush, instead of being added to the statement.
			if (this.bufferedRows == null) {
				this.bufferedRows = new Vector();
			}

			Vector rowData = new Vector();

			for(int i = 0; i < row.length; ++i) {
				rowData.add(row[i]);
			}

			this.bufferedRows.add(rowData);
		}
	}

	/**
	 * Subclasses can override this to change the flag passed to the merge transaction.
	 */
	protected boolean isMergeRequired(ExecutionOptions options) throws Exception {
		return false;
	}

	protected void mergeTable(ExpressionBuilder srcTable, ExpressionBuilder destTable, ExecutionOptions options) throws Exception {
		// With options.ignoreCase set the merge is refused with an exception; otherwise the
		// destination merges srcTable into destTable.
		if (options.ignoreCase) {
			throw new Exception("History mode is no longer supported in Replicate version 1");
		} else {
			this.destination.mergeRows(srcTable, destTable, options);
		}
	}

	private ExpressionBuilder createTempTable(ExpressionBuilder tempTable, ColumnDef[] columns, ExecutionOptions options) throws Exception {
		// A failed existence check or drop is logged at level 2 and ignored, and creation goes
		// ahead.
		try {
			if (TransactionHelper.tableExists(this.destination, tempTable)) {
				TransactionHelper.dropTable(this.destination, tempTable);
			}

			if (this.logger != null) {
				this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "The temporary table {0} was dropped.", tempTable.toSqlString('[', ']'));
			}
		} catch (Exception e) {
			if (this.logger != null) {
				this.logger.log(2, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "Unable to drop the temporary table {0}.", tempTable.toSqlString('[', ']'));
			}
		}

		// Destination temp-table options are added only when options.dirty is set; otherwise an
		// empty string is passed.
		TransactionHelper.createTable(this.destination, tempTable, columns, options.dirty ? this.destination.getTempTableOptions(false) : "", null, options);
		if (this.logger != null) {
			this.logger.log(5, LogCategory.TRANSFER.withContext(this.destination.getLogSource()).withTag("[Temporary Table Mode]"), "The temporary table {0} was created.", tempTable.toSqlString('[', ']'));
		}

		return tempTable;
	}

	/**
	 * Returns the identity mapping, e.g. three columns give {0, 1, 2}.
	 */
	private Integer[] buildIndexArray(ColumnDef[] columns) {
		Integer[] columnIndexes = new Integer[columns.length];

		for(int i = 0; i < columns.length; ++i) {
			columnIndexes[i] = i;
		}

		return columnIndexes;
	}
}
