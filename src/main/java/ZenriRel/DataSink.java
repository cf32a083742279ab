package ZenriRel;

// Receives decoded body bytes, as text or as binary; last is set on the final piece.
interface DataSink {
	void writeText(byte[] data, int offset, int length, boolean last);

	void writeBinary(byte[] data, int offset, int length, boolean last);
}
