/*
 * Sink for result output, with one method per kind of item: entries, named and tagged values,
 * codes, options, key-value pairs, triples, flag sets, records, binary blobs, labels, indexes and
 * counters. Parameters are positional, so the interface fixes their types but not their meaning.
 */
package ZenriRel;

public interface ResultWriter
{
    void writeEntry(final int p0, final String p1);
    
    void writeNamed(final String p0, final int p1, final String p2);
    
    void writeTagged(final int p0, final String p1);
    
    void writeCode(final int p0);
    
    void writeOption(final int p0, final String p1);
    
    void writeKeyValue(final String p0, final String p1);
    
    void writeTriple(final int p0, final String p1, final String p2);
    
    void writeFlags(final String p0, final boolean[] p1);
    
    void writeRecord(final String p0, final String p1, final String p2, final String p3, final String p4, final boolean p5);
    
    void writeBlob(final byte[] p0, final String p1, final String p2, final String p3, final boolean[] p4);
    
    void writeLabel(final String p0);
    
    void writeIndex(final int p0);
    
    void writeCounter(final int p0, final long p1, final int p2);
}
