/*
 * Declares a callback sink of add methods that take column, table, index, key, value, owner and
 * counter details, all returning void. An implementation must record whatever it receives, because
 * no call hands anything back to the caller.
 */
package ZenriRel;

public interface ColumnSink {
	/**
	 * Column-level calls take an int as their second argument, while table-level calls take a
	 * second string; the meaning of each slot is fixed only by the callers and implementers.
	 */
	void addColumnFlags(final String p0, final int p1, final boolean[] p2);
	
	void addColumnDetails(final String p0, final int p1, final String p2, final int[] p3, final String[] p4, final String[] p5, final String[] p6);
	
	void addColumnName(final String p0, final int p1, final String p2);
	
	void addTable(final String p0, final String p1);
	
	void addBlob(final String p0, final String p1, final byte[] p2);
	
	void addIndex(final String p0, final String p1);
	
	/**
	 * Takes the same parameter list as addKeyDataFlagged, so callers choose between the two by
	 * name alone.
	 */
	void addKeyData(final String p0, final String p1, final String p2, final byte[] p3, final boolean[] p4);
	
	void addKeyDataFlagged(final String p0, final String p1, final String p2, final byte[] p3, final boolean[] p4);
	
	void addValue(final String p0, final String p1, final String p2, final byte[] p3);
	
	void addComment(final String p0, final String p1);
	
	void addDefault(final String p0, final String p1);
	
	void addFlags(final String p0, final String p1, final boolean[] p2);
	
	void addOwner(final String p0, final String p1);
	
	void addColumnType(final String p0, final int p1, final String p2, final String p3);
	
	void addFullColumn(final String p0, final String p1, final String p2, final String p3, final String p4, final boolean[] p5, final boolean[] p6, final String[] p7, final String p8);
	
	void addSizes(final String p0, final int p1, final String p2, final int[] p3, final boolean[] p4);
	
	void addCounter(final String p0, final String p1, final int p2);
}
