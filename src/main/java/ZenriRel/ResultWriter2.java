/*
 * A callback interface for emitting results: single values keyed by index or name, run statistics,
 * byte payloads, labels, detail and note records, lists, arrays and binary rows. beginBlock and
 * finishBlock each take a type string to open and close a group.
 */
package ZenriRel;

public interface ResultWriter2
{
	void writeEntry(int index, String value);
	
	void writeNamedEntry(String name, int index, String value);

	void writeIndexedEntry(int index, String values);
	
	void writeOffsetEntry(int index, String values);

	void writeTriple(int index, String values, String text);

	/**
	 * Reports all counters for one type in a single call: rows, inserts, updates, deletes,
	 * warnings, errors and progress.
	 */
	void writeStats(String type, int rowCount, int insertCount, int updateCount, int deleteCount, int warningCount,
			int errorCount, int progressCount, boolean[] stoppedOnError);

	void beginBlock(String type);

	void writeBytes(String units, byte[] duration, boolean success);

	void writeSummary(String type);

	void writeLabel(String label);

	void writeDetail(String number, String level, String message, int index, String sourceId, int lineNumber, boolean[] hasMoreLines);
	
	void writeNote(String category);

	void writeDataFlagged(String eventType, String eventSource, byte[] message, boolean[] multiline);

	void writeData(String keyName, String message, byte[] detail);

	void writeList(String[] file);

	void writeArray(String columns, String segmentId, String segmentData, String[] coded, boolean lastFile);

	void writeBinary(byte[] data, String level, String source, String errorId, String message, String columnName, boolean[] rowIds);

	void finishBlock(String type);
}
