package ZenriRel;

/**
 * Callbacks for writing stream data; writeChunk carries binary data with its stream length.
 */
public interface StreamWriter {
  void writeFlags(int streamIndex, boolean[] flags);

  void writeIndex(int streamIndex);

  void writeRange(String key, int offset, int length, String text,
      boolean[] flags);

  void writeNames(String[] names, boolean[] flags);

  void writeIndexedNames(int index, String[] names);

  void writeChunk(byte[] binary, String name, long streamLength, int newSegment);
}
