package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Executes a procedure as a query, passing the given filter along.
 * 
 *
 */
class ProcedureFilterQuery extends LookupQuery {
	private NodeVisitor2 filter = null;
	private ResultIterator cursor = null;
	
	/**
	 * Constructor - Creates a new ProcedureFilterQuery.
	 * 
	 * @param a_lookup			The lookup used.
	 * @param a_connection		The used connection.
	 * @param a_query			The query path.
	 * @param a_input           Named Input Parameters
	 * @param a_filter			The filter.
	 */
	public ProcedureFilterQuery(
		ProcedureLookup a_lookup,
		ConnectionConfig a_connection,
		Object a_query,
		Hashtable a_input,
		NodeVisitor2 a_filter
	) {
		super(a_lookup, a_connection, a_query, a_input);
		
		filter = a_filter;
	}
	
	public void execute() throws Exception {
	    ProcedureSchema stProc;
	    Hashtable input;

		// The query must be a String naming the procedure. If no schema is found, no cursor is
		// opened, and fetchRows returns an empty list.
		stProc = lookup.getSchema((String)query);
		if (stProc != null){
	        // Null input is replaced by an empty table.
	        input = this.input == null ? new Hashtable() : this.input;
			cursor = lookup.openProcedureIterator(connection, stProc, input, filter);
		}
		
		// Configure the cursor and register the filter when it is an IndexListener.
		if (cursor != null){
			cursor.setOverflowPolicy(1);
			cursor.setTimeoutSeconds(-1);
			
			if (filter instanceof IndexListener){
				cursor.setListener((IndexListener)filter);
			}
		}
	}
	
	public List<PropertyMap> fetchRows() throws ParseException {
		List<PropertyMap> result = new ArrayList<PropertyMap>();
		if (cursor == null){
			return result;
		}
		
		// Rows are collected until the cursor is finished or reports no more.
		while (!cursor.isFinished() && cursor.hasMore(-1)){
			result.add(cursor.getNextRow());
		}
		
		return result;
	}
	
	public void cancel () {
		// Nothing to cancel if execute opened no cursor or it already finished.
		if (cursor == null || cursor.isFinished()){
			return;
		}
		
		cursor.fail(new IteratorAbortedException(null));		
	}
}
