/*
 * Callbacks for extraction results: flag arrays, counts, rows with tag and depth, name arrays and
 * blobs.
 */
package ZenriRel;

public interface ExtractionListener {
    void onFlagArray(int index, boolean[] outputFlags);
    void onCount(int count);
    void onRow(String prefix, int rowNumber, int depth, String tagName, boolean[] outputFlags);
    void onNameArray(String[] names, boolean[] outputFlags);
    void onBlob(byte[] content, String text, long size, int depth);
}
