/*
 * Listener that receives output piecewise through typed write calls. These cover strings by id or
 * offset, key-value pairs, flag arrays, records, named and bare ints, triples, raw byte blocks
 * with a size and element count, and markers. The interface itself fixes no order among these
 * calls.
 */
package ZenriRel;

public interface ResultSink extends Listener {
	void writeString(int stringId, String stringValue);

	void writeStringAt(String stringId, int offset, String stringValue);

	void writeAltString(int primaryStringId, String alternateStringId);

	void writeKeyValue(String alternateStringId, String primaryStringId);

	void writeFlags(String primaryStringId, boolean[] alternateStringId);

	void writeRecord(String primaryStringId, String key, String name, String alternateStringIdC, String valueOrFlagsString, boolean flag);

	void writeNamedInt(String name, int intValue, String alternateStringId);

	void writeTriple(int primaryStringId, String stringId, String key);

	void writeInt(int intValue);

	void writeBlock(int startMarker, long blockSize, int elementCount, byte[] byteBlock);

	void writeMarker(int marker);

	void writeTagged(int index, String marker);
}
