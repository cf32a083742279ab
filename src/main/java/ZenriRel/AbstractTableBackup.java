/*
 * Tracks a backup copy of a table through a bit-flag status and drops that copy inside a
 * transaction; subclasses supply prepare and run. drop acts only while the CAN_DROP flag is set,
 * derives the backup name from the target when none is known, and resets status to CLEAN on
 * success.
 */
package ZenriRel;

abstract class AbstractTableBackup
{
	protected DbConnection connection;
	protected LogListener listener;
	protected int status;
	protected SqlIdentifier backupTable;
	private boolean verbose;
	
	public AbstractTableBackup( DbConnection connection, boolean verboseLogs, LogListener listener )
	{
		this.connection = connection;
		this.listener = listener;
		this.verbose = verboseLogs;
		this.status = TABLE_STATUS_CLEAN;
	}

	public abstract void run( SqlIdentifier target, ExecutionOptions options ) throws Exception;
	public abstract void prepare( SqlIdentifier target ) throws Exception;
	
	public void drop( SqlIdentifier target )
	{
		if ( ! hasFlag( TABLE_STATUS_CAN_DROP ) )
		{
			return;
		}
		
		if ( this.backupTable == null )
		{
			this.backupTable = createBackupTable(target);
		}
		
        try
        {
            // Auto-commit is saved so the finally block can restore it whether the drop commits or
            // rolls back.
            boolean saved = connection.getAutoCommit();
    		try
    		{
    			TransactionHelper.beginTransaction(connection, true, verbose, listener);
    			TransactionHelper.dropTable(connection, backupTable);
    			TransactionHelper.commit(connection, true, verbose, listener);
    		}
    		catch (Exception e)
    		{
    			TransactionHelper.rollback(connection, true, verbose, listener, e);
    			throw e;
    		}
    		finally
    		{
    			TransactionHelper.restoreAutoCommit(connection, saved);
    		}
    		
            this.status = TABLE_STATUS_CLEAN;
        }
        catch ( Exception e )
        {
            // Failures are only logged at level 2, never rethrown, and status is left unchanged.
            if ( listener != null )
            {
                listener.log(2, LogCategory.STORAGE.forSource(connection.getLogSource()), () -> 
                {
                    return Strings.formatMessage("Unable to drop the backup table of '{0}'. Error: {1}", true, target.toSqlString(), Strings.getErrorMessage( e ));
                });
            }
        }
	}

	public boolean hasFlag( int flag )
	{
		// Tests for any shared bit, e.g. status 0x3 holds both flags, while the initial 0x1 has
		// CAN_DROP (0x2) clear.
		return (flag & this.status ) > 0;
	}

	static final int TABLE_STATUS_CLEAN = 0x1;
	static final int TABLE_STATUS_CAN_DROP = 0x2;
	
	
	protected static SqlIdentifier createBackupTable( SqlIdentifier target )
	{
		// The backup name is the target value plus a fixed suffix, keeping the target's name and
		// alias parts.
		String backupTableValue = target.getValue() + "_contoso_backup_table_";
		return SqlIdentifier.builderWithParts(target.getName(), target.getAlias(), backupTableValue).build();
	}

}
